/*
 * Carries one train result and lets it cross Parcel boundaries. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so any added or reordered field must
 * change in both places together. The Calendar travels only as its millisecond instant. The
 * rebuilt object keeps the default time zone its initializer gave it.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One train of a route search: its times at the source and destination, and the report status
 * that the train list shows as a coloured dot ("" until a status arrives).
 */
public class TrainSchedule implements Parcelable {
    public int trainId;
    public int stationId;
    public int dayOffset;
    public String trainNumber;
    public String trainName;
    public String departureTime;
    public String arrivalTime;
    /**
     * Parcel.writeString keeps null apart from "", so this default survives a round trip
     * unchanged.
     */
    public String reportStatus = "";
    /**
     * Each instance creates its own Calendar at the current time. It keeps that time until a
     * caller, or the Parcel constructor, sets another.
     */
    public Calendar calendar = Calendar.getInstance();

    public TrainSchedule() {
    }

    protected TrainSchedule(Parcel in) {
        trainId = in.readInt();
        stationId = in.readInt();
        dayOffset = in.readInt();
        trainNumber = in.readString();
        trainName = in.readString();
        departureTime = in.readString();
        arrivalTime = in.readString();
        reportStatus = in.readString();
        // Read last because it was written last. Reading it in any other position would shift
        // every following value.
        calendar.setTimeInMillis(in.readLong());
    }

    public static final Creator<TrainSchedule> CREATOR = new Creator<TrainSchedule>() {
        @Override
        public TrainSchedule createFromParcel(Parcel in) {
            return new TrainSchedule(in);
        }

        @Override
        public TrainSchedule[] newArray(int size) {
            return new TrainSchedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trainId);
        dest.writeInt(stationId);
        dest.writeInt(dayOffset);
        dest.writeString(trainNumber);
        dest.writeString(trainName);
        dest.writeString(departureTime);
        dest.writeString(arrivalTime);
        dest.writeString(reportStatus);
        dest.writeLong(calendar.getTimeInMillis());
    }
}
