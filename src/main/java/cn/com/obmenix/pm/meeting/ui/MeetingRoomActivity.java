/*
 * Lists meeting rooms from MeetingManager.getRooms2. Tapping a room opens MeetingTimeActivity for
 * that room with request code 1. The rooms list and the adapter's name list are filled in the same
 * order, so one list position indexes both. When the time screen returns RESULT_OK, selectedRoom's
 * id and name, plus the returned times, become this activity's result and it finishes.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.meeting.entity.MeetingRoom;

import com.common.http.RxHttpSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a meeting room (api/meeting/room), then its time through MeetingTimeActivity. The result
 * carries extra_meeting_room_id, extra_meeting_room_name and, when a time was picked,
 * extra_meeting_start_time and extra_meeting_end_time.
 */
public class MeetingRoomActivity extends ToolbarActivity {

    public ListView listView;
    public ArrayAdapter<String> adapter;
    /**
     * This list runs parallel to the adapter's strings. The item click indexes it by the adapter
     * position, so both must be cleared and filled together.
     */
    public final List<MeetingRoom> rooms = new ArrayList<>();
    /**
     * Set when a room is tapped and read when the time result arrives. It is null until the first
     * tap.
     */
    public MeetingRoom selectedRoom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room);
        setTitle(R.string.meeting_room_title);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> selectRoom(rooms.get(position)));
        loadRooms();
    }

    public void loadRooms() {
        // The loading state stays until onNext or onError switches it.
        showLoading();
        MeetingManager.getInstance().getRooms2().subscribe(new RxHttpSubscriber<List<MeetingRoom>>() {
            @Override
            public void onNext(List<MeetingRoom> list) {
                super.onNext(list);
                // Clearing both first makes a repeated load replace the old rooms instead of
                // appending. A null list ends on the empty screen.
                rooms.clear();
                adapter.clear();
                if (list != null) {
                    rooms.addAll(list);
                    for (MeetingRoom room : list) {
                        adapter.add(room.getName());
                    }
                }
                if (rooms.isEmpty()) {
                    showEmpty();
                } else {
                    showContent();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showError();
            }
        });
    }

    public void selectRoom(MeetingRoom room) {
        selectedRoom = room;
        Intent intent = new Intent(this, MeetingTimeActivity.class);
        intent.putExtra("extra_meeting_room_id", room.getId());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, as is a cancelled time screen, which leaves the room
        // list open. A result arriving with no room chosen is also ignored.
        if (requestCode != 1 || resultCode != RESULT_OK || selectedRoom == null) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("extra_meeting_room_id", selectedRoom.getId());
        result.putExtra("extra_meeting_room_name", selectedRoom.getName());
        if (data != null) {
            // -1 stands for a time missing from the returned data. When data itself is null,
            // neither time extra is put.
            result.putExtra("extra_meeting_start_time", data.getLongExtra("extra_meeting_start_time", -1));
            result.putExtra("extra_meeting_end_time", data.getLongExtra("extra_meeting_end_time", -1));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean isLce() {
        return true;
    }
}
