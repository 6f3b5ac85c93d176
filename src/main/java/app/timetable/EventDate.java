package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One stop of a train: startTime is the station name, title its code, year its id, endTime the
 * time there and calendar that time with its day offset. month marks a route's source (1),
 * destination (2) and the stops between (3); day marks the report form's current station.
 */
public class EventDate implements Parcelable {
    public String startTime;
    public String title;
    public String endTime;
    public int year;
    public int month;
    public int day;
    public Calendar calendar = Calendar.getInstance();

    public EventDate() {
    }

    protected EventDate(Parcel in) {
        startTime = in.readString();
        title = in.readString();
        endTime = in.readString();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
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
        dest.writeString(startTime);
        dest.writeString(title);
        dest.writeString(endTime);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeLong(calendar.getTimeInMillis());
    }
}
