package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One train status report as TrainReportFragment fills it from the server. trainStatus is 1 on
 * time, 2 late (lateTime as "H:mm") or else cancelled; crowdLevel is 1 empty, 2 medium, 3 crowded;
 * serverTime is the server's time when the list was loaded, which timeAgo is counted from;
 * currentStations is a JSON array of one or two station names; userVote is this user's vote
 * (1 helpful, 0 not helpful, 2 none).
 */
public class RecordData implements Parcelable {
    /**
     * Strings are read back exactly as written, so a null stays null after parcelling.
     */
    public String reportId, lateTime, reporterName, reporterImage, addDate, serverTime, notes, timeAgo, currentStations;
    public int trainStatus, crowdLevel, helpfulCount, notHelpfulCount, userVote;
    /**
     * Never null: starts empty, and the parcel constructor fills this same list.
     */
    public ArrayList<TrainInfo> comments = new ArrayList<>();

    public RecordData() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them; both sides must change
     * together.
     */
    protected RecordData(Parcel in) {
        reportId = in.readString();
        lateTime = in.readString();
        reporterName = in.readString();
        reporterImage = in.readString();
        addDate = in.readString();
        serverTime = in.readString();
        notes = in.readString();
        timeAgo = in.readString();
        currentStations = in.readString();
        trainStatus = in.readInt();
        crowdLevel = in.readInt();
        helpfulCount = in.readInt();
        notHelpfulCount = in.readInt();
        userVote = in.readInt();
        // Appends to the empty list; comments must stay last on both sides.
        in.readTypedList(comments, TrainInfo.CREATOR);
    }

    public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
        @Override
        public RecordData createFromParcel(Parcel in) {
            return new RecordData(in);
        }

        @Override
        public RecordData[] newArray(int size) {
            return new RecordData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reportId);
        dest.writeString(lateTime);
        dest.writeString(reporterName);
        dest.writeString(reporterImage);
        dest.writeString(addDate);
        dest.writeString(serverTime);
        dest.writeString(notes);
        dest.writeString(timeAgo);
        dest.writeString(currentStations);
        dest.writeInt(trainStatus);
        dest.writeInt(crowdLevel);
        dest.writeInt(helpfulCount);
        dest.writeInt(notHelpfulCount);
        dest.writeInt(userVote);
        // Each TrainInfo is written by its own writeToParcel, so TrainInfo.CREATOR must read back
        // what that writes.
        dest.writeTypedList(comments);
    }
}
