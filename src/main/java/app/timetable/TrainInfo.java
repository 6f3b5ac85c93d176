package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Train summary that can be passed in a Parcel. The constructor and writeToParcel must keep the
 * same field order, with arrival last.
 */
public class TrainInfo implements Parcelable {
    public String sourceName;
    public String destName;
    public String sourceCode;
    public String destCode;
    public String trainNo;
    public int trainId;
    public int duration;
    public String departure;
    public String arrival;
    /**
     * Defaults to 2 when built with the no-argument constructor.
     */
    public int type = 2;
    public int sourceId;
    public int destId;

    public TrainInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change must be made in both
     * places.
     */
    public TrainInfo(Parcel in) {
        sourceName = in.readString();
        destName = in.readString();
        sourceCode = in.readString();
        destCode = in.readString();
        trainNo = in.readString();
        trainId = in.readInt();
        duration = in.readInt();
        departure = in.readString();
        type = in.readInt();
        sourceId = in.readInt();
        destId = in.readInt();
        arrival = in.readString();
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
        dest.writeString(sourceName);
        dest.writeString(destName);
        dest.writeString(sourceCode);
        dest.writeString(destCode);
        dest.writeString(trainNo);
        dest.writeInt(trainId);
        dest.writeInt(duration);
        dest.writeString(departure);
        dest.writeInt(type);
        dest.writeInt(sourceId);
        dest.writeInt(destId);
        dest.writeString(arrival);
    }
}
