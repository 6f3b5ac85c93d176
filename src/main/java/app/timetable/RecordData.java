package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One train status report as TrainReportFragment fills it: label is the report id, count the
 * status, category the late time, status the crowd level, author and link the reporter's name
 * and picture, title the date added, description the server time, subtitle the notes, width and
 * height the helpful and not helpful counts, type this user's vote, name how long ago, imageUrl
 * the current stations as JSON and items the comments.
 */
public class RecordData implements Parcelable {
    public String label, category, author, link, title, description, subtitle, name, imageUrl;
    public int count, status, width, height, type;
    public ArrayList<TrainInfo> items = new ArrayList<>();

    public RecordData() {
    }

    protected RecordData(Parcel in) {
        label = in.readString();
        category = in.readString();
        author = in.readString();
        link = in.readString();
        title = in.readString();
        description = in.readString();
        subtitle = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        count = in.readInt();
        status = in.readInt();
        width = in.readInt();
        height = in.readInt();
        type = in.readInt();
        in.readTypedList(items, TrainInfo.CREATOR);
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
        dest.writeString(label);
        dest.writeString(category);
        dest.writeString(author);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(subtitle);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(count);
        dest.writeInt(status);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(type);
        dest.writeTypedList(items);
    }
}
