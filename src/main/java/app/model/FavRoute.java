/*
 * Holds one stored route as plain fields behind getters and setters: a name, a code and an integer
 * id for each end, plus a favourite flag. Nothing is checked or derived, so each getter returns
 * exactly what its setter was last given.
 */
package app.model;

/**
 * A source/destination pair as stored in the favourite and recent route tables.
 */
public class FavRoute {
    private String sourceName, destName, sourceCode, destCode;
    private int sourceId, destId;
    /**
     * Starts false, so a route counts as not favourite until setFavorite(true) is called.
     */
    private boolean favorite;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getDestCode() {
        return destCode;
    }

    public void setDestCode(String destCode) {
        this.destCode = destCode;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getDestId() {
        return destId;
    }

    public void setDestId(int destId) {
        this.destId = destId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
