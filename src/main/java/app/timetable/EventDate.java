package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One stop of a train, with calendar holding its arrival time plus its day offset. routePart
 * marks a route's source (1), destination (2) and the stops between (3); reportMark marks the
 * report form's current station.
 */
public class EventDate implements Parcelable {
    public String stationName;
    public String stationCode;
    public String arrivalTime;
    public int stationId;
    public int routePart;
    public int reportMark;
    /**
     * Holds the creation time until a caller or the parcel sets it.
     */
    public Calendar calendar = Calendar.getInstance();

    public EventDate() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    protected EventDate(Parcel in) {
        stationName = in.readString();
        stationCode = in.readString();
        arrivalTime = in.readString();
        stationId = in.readInt();
        routePart = in.readInt();
        reportMark = in.readInt();
        // Only the instant travels; the rebuilt calendar uses the receiving side's default time
        // zone.
        calendar.setTimeInMillis(in.readLong());
    }

    public static final Creator<EventDate> CREATOR = new Creator<EventDate>() {
        @Override
        public EventDate createFromParcel(Parcel in) {
            return new EventDate(in);
        }

        @Override
        public EventDate[] newArray(int size) {
            return new EventDate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stationName);
        dest.writeString(stationCode);
        dest.writeString(arrivalTime);
        dest.writeInt(stationId);
        dest.writeInt(routePart);
        dest.writeInt(reportMark);
        dest.writeLong(calendar.getTimeInMillis());
    }
}
