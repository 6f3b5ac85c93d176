package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a train status report, as TrainReportFragment fills it from the server, that can
 * be passed in a Parcel. The constructor and writeToParcel must keep the same field order, with
 * commentId last.
 */
public class TrainInfo implements Parcelable {
    public String userId;
    public String text;
    public String timeAgo;
    public String commenterName;
    public String commenterImage;
    /** 1 when this is the first of consecutive comments by one user (CommentFragment sets it). */
    public int firstOfRun;
    public int duration;
    public String addDate;
    public String commentId;
    /**
     * This user's vote: 1 helpful, 0 not helpful, 2 none (the default for a new comment).
     */
    public int userVote = 2;
    public int helpfulCount;
    public int notHelpfulCount;

    public TrainInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change must be made in both
     * places.
     */
    public TrainInfo(Parcel in) {
        userId = in.readString();
        text = in.readString();
        timeAgo = in.readString();
        commenterName = in.readString();
        commenterImage = in.readString();
        firstOfRun = in.readInt();
        duration = in.readInt();
        addDate = in.readString();
        userVote = in.readInt();
        helpfulCount = in.readInt();
        notHelpfulCount = in.readInt();
        commentId = in.readString();
    }

    public static final Creator<TrainInfo> CREATOR = new Creator<TrainInfo>() {
        @Override
        public TrainInfo createFromParcel(Parcel in) {
            return new TrainInfo(in);
        }

        @Override
        public TrainInfo[] newArray(int size) {
            return new TrainInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(text);
        dest.writeString(timeAgo);
        dest.writeString(commenterName);
        dest.writeString(commenterImage);
        dest.writeInt(firstOfRun);
        dest.writeInt(duration);
        dest.writeString(addDate);
        dest.writeInt(userVote);
        dest.writeInt(helpfulCount);
        dest.writeInt(notHelpfulCount);
        dest.writeString(commentId);
    }
}
