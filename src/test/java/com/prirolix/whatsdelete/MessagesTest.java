/*
 * Robolectric tests of message capture and display. Notifications are fed straight into
 * NotificationListenerExampleService, which files WhatsApp messages into DbAdapter's tables. The
 * chat list, a single chat and the message screen are then checked against the stored rows. The
 * tests open the same database file as the app code, so rows inserted through db are what the
 * screens load.
 */
package com.prirolix.whatsdelete;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prirolix.whatsdelete.activities.ViewActivity;
import com.prirolix.whatsdelete.activities.WorkActivity;
import com.prirolix.whatsdelete.fragments.DeletedFragment;
import com.prirolix.whatsdelete.model.DataModel;
import com.prirolix.whatsdelete.service.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {
    private NotificationListenerExampleService service;
    private DbAdapter db;

    @Before
    public void setUp() {
        // setupService creates and starts the service as the system would, so onNotificationPosted
        // can be called directly.
        service = Robolectric.setupService(NotificationListenerExampleService.class);
        // Opens the same database file that the service and the screens use.
        db = new DbAdapter(app).open();
        SplashActivity.editor.putInt("AdClick", 0).apply();
    }

    /**
     * Builds a notification with only a title and a text and posts it as coming from package pkg,
     * with time as its post time.
     */
    private void post(String pkg, String title, String text, long time) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, time));
    }

    private static String nameOf(DataModel chat) {
        return chat == null ? null : chat.getName();
    }

    /**
     * Linear search of the chat rows by name, returning null when no listed chat has that name;
     * getUserData joins on messages, so it lists only chats that have at least one.
     */
    private DataModel chat(String name) {
        for (DataModel chat : db.getUserData()) if (chat.getName().equals(name)) return chat;
        return null;
    }

    @Test
    public void whatsappNotificationIsStoredAndDeletedOneRaisesAlertToItsChat() {
        // A group title with a count and a sender is filed under the group name, and a
        // notification from another app is ignored.
        post("com.whatsapp", "Team (2 messages): Bob", "Lunch at one?", 1000);
        post("com.example.mail", "Anna", "Other app", 2000);
        assertEquals(1, db.getUserData().size());
        assertEquals("Lunch at one?", db.getMessages(chat("Team").getUserKey()).get(0).getMsg());
        // The broadcast carries the action that ViewActivity registers for, which is how an open
        // chat reloads.
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getAction().equals("com.github.chagall.notificationlistenerexample"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // The deletion notice is itself stored, bringing Team to two messages, and it raises an
        // alert whose tap opens that chat.
        post("com.whatsapp", "Team", "This message was deleted", 3000);
        assertEquals(2, chat("Team").getCount());
        PendingIntent alert = shadowOf(manager).getNotification(0).contentIntent;
        Intent open = shadowOf(alert).getSavedIntent();
        assertEquals(ViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(chat("Team").getUserKey(), open.getStringExtra("KEYID"));
        assertEquals("Team", open.getStringExtra("NAME"));
    }

    @Test
    public void titlesAreCleanedToTheChatName() {
        // Expected names: after an at sign, the part after it; before a count in parentheses or a
        // colon, the part before it. An empty remainder stores nothing.
        post("com.whatsapp", "Alice @ Family", "a", 1);
        post("com.whatsapp", "Bob (3 messages)", "b", 2);
        post("com.whatsapp", "Work: Carol", "c", 3);
        post("com.whatsapp", "Work (2 messages): Dan", "d", 4);
        post("com.whatsapp", "Eve(2)", "e", 5);
        post("com.whatsapp", "(2 messages)", "f", 6);
        ArrayList<String> names = new ArrayList<>();
        for (DataModel chat : db.getUserData()) names.add(chat.getName());
        java.util.Collections.sort(names);
        assertEquals("[Bob, Eve, Family, Work]", names.toString());
        // Both Work titles land in one chat.
        assertEquals(2, chat("Work").getCount());
    }

    @Test
    public void summariesAndBareAppTitleAreSkipped() {
        // The bare app title, multi-chat summaries, new-message counts and a missing text are all
        // kept out of the database.
        post("com.whatsapp", "WhatsApp", "hello", 1);
        post("com.whatsapp", "Eve", "5 messages from 2 chats", 2);
        post("com.whatsapp", "Eve", "3 new messages", 3);
        post("com.whatsapp", "Eve", null, 4);
        assertTrue(db.getUserData().isEmpty());
    }

    @Test
    public void chatCountsAndDeleteKeepToTheirOwnChat() {
        // Times are inserted out of order to show that the chat row takes the largest time, not
        // the latest insert.
        db.insertUserData("Ann", "100", "one");
        db.insertUserData("Ben", "300", "two");
        db.insertUserData("Ann", "200", "three");
        assertEquals(2, chat("Ann").getCount());
        // MAX over the integer cast comes back as "200" through getString.
        assertEquals("200", chat("Ann").getTime());

        db.deleteChat(chat("Ann").getUserKey());
        assertNull(nameOf(chat("Ann")));
        assertEquals(1, chat("Ben").getCount());
        // After deleteChat the name is free again, so this insert creates a new chat that holds
        // only the new message.
        db.insertUserData("Ann", "400", "again");
        assertEquals(1, chat("Ann").getCount());
    }

    /**
     * Fires one event 5 px inside the row's top-left corner, so findChildViewUnder resolves to
     * that row.
     */
    private static void touch(View view, View row, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, row.getLeft() + 5, row.getTop() + 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void chatListShowsNewestFirstOpensAChatAndDeletesOnLongPress() {
        // Old is created first, but New has the later times, so New must sort to the top.
        db.insertUserData("Old", "1000", "a");
        db.insertUserData("New", "5000", "b");
        db.insertUserData("New", "6000", "c");
        DeletedFragment list = Robolectric.buildActivity(DeletedFragment.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = list.findViewById(R.id.recyclerViewHome);
        View first = recycler.getLayoutManager().findViewByPosition(0);
        assertEquals("New", ((TextView) first.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("2 messages - ", ((TextView) first.findViewById(R.id.textNumberOfmsgs)).getText().toString());

        // A down and an up with no time between them count as a tap, which opens the chat.
        touch(recycler, first, MotionEvent.ACTION_DOWN);
        touch(recycler, first, MotionEvent.ACTION_UP);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(chat("New").getUserKey(), open.getStringExtra("KEYID"));
        assertEquals("New", open.getStringExtra("NAME"));

        touch(recycler, first, MotionEvent.ACTION_DOWN);
        // Idling a second on the main looper passes the long-press timeout. The press becomes a
        // long click, after which the toolbar delete action is clicked and its dialog confirmed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(recycler, first, MotionEvent.ACTION_UP);
        list.findViewById(R.id.action_bar_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(nameOf(chat("New")));
        assertEquals(1, recycler.getAdapter().getItemCount());
        // Deleting hides the toolbar action again.
        assertEquals(View.GONE, list.findViewById(R.id.action_bar_delete).getVisibility());

        View old = recycler.getLayoutManager().findViewByPosition(0);
        touch(recycler, old, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(recycler, old, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        // A long press on the remaining row exposes a delete button on the row itself, and
        // clicking it deletes the chat with no dialog step.
        recycler.getLayoutManager().findViewByPosition(0).findViewById(R.id.delete_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(nameOf(chat("Old")));
        assertEquals(0, recycler.getAdapter().getItemCount());

        list.onBackPressed();
        // Back from the list opens the main screen.
        assertEquals(WorkActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recycledChatRowShowsOnlyItsOwnInitialOrPicture() {
        db.insertUserData("Ann", "1000", "a");
        db.insertUserData("#team", "2000", "b");
        DeletedFragment list = Robolectric.buildActivity(DeletedFragment.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = list.findViewById(R.id.recyclerViewHome);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // One holder is bound to different rows in turn, as recycling does, to show that each bind
        // resets what the previous row left.
        RecyclerView.ViewHolder row = adapter.createViewHolder(recycler, 0);
        TextView letter = row.itemView.findViewById(R.id.letterText);

        // Position 1 is Ann, the older chat, and shows her initial; position 0 is #team, which
        // starts with # and shows an empty letter.
        adapter.bindViewHolder(row, 1);
        assertEquals("A", letter.getText().toString());
        adapter.bindViewHolder(row, 0);
        assertEquals("", letter.getText().toString());
        adapter.bindViewHolder(row, 1);
        // Rebinding Ann leaves a plain ColorDrawable background on the round view.
        assertTrue(row.itemView.findViewById(R.id.round).getBackground() instanceof android.graphics.drawable.ColorDrawable);
    }

    @Test
    public void chatShowsMessagesOldestFirstAndReloadsOnNewNotification() {
        // Inserted out of order; the screen must still show first, second, then the deletion
        // notice.
        db.insertUserData("Team", "2000", "second");
        db.insertUserData("Team", "1000", "first");
        db.insertUserData("Team", "3000", "This message was deleted");
        Intent intent = new Intent(app, ViewActivity.class).putExtra("KEYID", chat("Team").getUserKey()).putExtra("NAME", "Team");
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        RecyclerView recycler = view.findViewById(R.id.recyclerViewChat);
        // Lets the first layout pass run so that the rows exist.
        ShadowLooper.idleMainLooper();

        View first = recycler.getLayoutManager().findViewByPosition(0);
        assertEquals("first", ((TextView) first.findViewById(R.id.message_text)).getText().toString());
        View deleted = recycler.getLayoutManager().findViewByPosition(2);
        // The deletion notice shows as a marker in place of a message bubble.
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.text_deleted).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.bubble_layout).getVisibility());

        first.findViewById(R.id.bubble_layout).performClick();
        Intent send = shadowOf(view).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("first", send.getStringExtra("Msg"));
        // The time extra is the stored milliseconds as formatted by Utilities.getDate.
        assertEquals(com.prirolix.whatsdelete.other.Utilities.getDate(1000), send.getStringExtra("Time"));

        // A new WhatsApp post is stored and broadcast; once the looper runs, the receiver has
        // rebuilt the list with four messages.
        post("com.whatsapp", "Team", "fourth", 4000);
        ShadowLooper.idleMainLooper();
        assertEquals(4, recycler.getAdapter().getItemCount());
    }

    @Test
    public void messageScreenShowsTextAndSharesToWhatsapp() {
        Intent intent = new Intent(app, SendActivity.class).putExtra("Msg", "See you").putExtra("Time", "01/02/2026 10:00 AM");
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        assertEquals("See you", ((TextView) send.findViewById(R.id.message_text)).getText().toString());
        assertEquals("01/02/2026 10:00 AM", ((TextView) send.findViewById(R.id.txt_time)).getText().toString());

        send.findViewById(R.id.share_msg).performClick();
        Intent share = shadowOf(send).getNextStartedActivity();
        // Sharing targets WhatsApp directly, and the shared text ends with the message.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("See you"));

        // Turning on activity checks makes the same share fail to resolve, so the screen shows a
        // toast instead of closing.
        shadowOf(app).checkActivities(true);
        send.findViewById(R.id.share_msg).performClick();
        assertEquals("App not Installed", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        // Back goes to the chat list and finishes this screen.
        send.onBackPressed();
        assertEquals(DeletedFragment.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertTrue(send.isFinishing());
    }
}
