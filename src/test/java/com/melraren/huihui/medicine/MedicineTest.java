/*
 * Drives the medicine tab's screens end to end under Robolectric against TestServer. Each test
 * logs in, seeds members, plans and dose records through HuihuiApi calls, clicks views, passes
 * activity results back by hand, and waits with idleUntil until the screens show what the server
 * holds. Robolectric only records started activities, so each next screen is built with
 * Robolectric.buildActivity from the intent the previous screen started. The helpers at the end
 * wrap the API calls, read rows and texts, and build dates with day(), so expected screen text
 * uses the same date format as the seeded plans.
 */
package com.melraren.huihui.medicine;

import static com.melraren.huihui.TestServer.call;
import static com.melraren.huihui.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import cn.jpush.android.api.JPushInterface;

import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.AddMemberActivity;
import com.melraren.huihui.adapter.DrugAdapter;
import com.melraren.huihui.activity.ConfirmationMedicationActivity;
import com.melraren.huihui.activity.DefineCustomDrugActivity;
import com.melraren.huihui.activity.DrugSelectActivity;
import com.melraren.huihui.activity.LoginActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.activity.MedicinePlanActivity;
import com.melraren.huihui.activity.MyCustomDrugActivity;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.DrugInfo;
import com.melraren.huihui.entity.Medicine;
import com.melraren.huihui.entity.MedicineInfo;
import com.melraren.huihui.entity.MedicineListInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.member.MemberTest;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.service.BluetoothIBService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The medicine tab's jobs, from the screen a user starts from, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

    /**
     * The application context, shared by every test and helper for resources, broadcasts and API
     * calls.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Runs before every test, ahead of any TestServer.login() or HuihuiApi call the tests
        // make.
        TestServer.use();
    }

    @Test
    public void planListShowsEachStateAndReloadsOnEachTrigger() throws Exception {
        // Nobody is logged in yet, so the tab shows the login prompt in its error area instead of
        // plan rows.
        MainActivity main = medicineTab();
        assertEquals(app.getString(R.string.login_not_tips), errorText(main));

        // Logging in on the server alone does not reload the tab. The user_login broadcast does,
        // and with no plans yet the tab shows the empty-plan tip.
        TestServer.login();
        app.sendBroadcast(new Intent("user_login"));
        idleUntil(() -> app.getString(R.string.drug_config_empty_tips).equals(errorText(main)));

        // A plan for yesterday at 08:00 is still due, so its row shows that time. The name ends
        // with the dose in full-width brackets: one unit of drug(2), matching plan()'s dose of
        // "1".
        String plan = plan(member("Ann"), day(-1) + " 08:00");
        app.sendBroadcast(new Intent("MEDICINE_CONFIG_REFRESH_ACTION"));
        idleUntil(() -> rows(main) == 1);
        assertEquals(day(-1) + " 08:00", text(row(main, 0), R.id.time_tv));
        assertTrue(text(row(main, 0), R.id.name_tv).endsWith("（1" + drug(2).getPerUnit() + "）"));

        // The dose is recorded directly through the API, so only the pull-to-refresh below can
        // make the row change.
        take(plan, day(-1) + " 08:00");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout_medicines);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, so the isRefreshing() check after the load shows that the
        // screen itself stops it.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Yesterday's only dose is now taken, so the row shows the finished tip in place of a time
        // and hides the take button.
        idleUntil(() -> app.getString(R.string.drug_confirmation_finish_tips).equals(text(row(main, 0), R.id.time_tv)));
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.take_medicine_bt).getVisibility());
        assertFalse(pull.isRefreshing());

        // The local user is cleared before the logout broadcast, so the tab's reload sees no user,
        // returns to the login prompt and drops its rows.
        AppSettings.clearUser();
        app.sendBroadcast(new Intent("user_logout"));
        idleUntil(() -> app.getString(R.string.login_not_tips).equals(errorText(main)));
        assertEquals(0, rows(main));
    }

    @Test
    public void chooseADrugLogsInFirstThenHandsTheSelectedDrugToThePlan() {
        // While logged out, the add icon toasts the login prompt and starts LoginActivity for a
        // result. The test logs in on the server and answers RESULT_OK itself, and the tab then
        // starts DrugSelectActivity.
        MainActivity main = medicineTab();
        main.findViewById(R.id.iv_add_medicine).performClick();
        assertEquals(app.getString(R.string.login_not_tips), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        TestServer.login();
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        DrugSelectActivity select = start(main, DrugSelectActivity.class);

        ListView list = (ListView) select.findViewById(R.id.list_drugs);
        // Waits for more than three entries so that positions 1 and 2 used below exist.
        idleUntil(() -> list.getAdapter().getCount() > 3);
        // A row's rewrite icon reaches the adapter's rewrite listener with the row's position.
        int[] rewritten = {-1};
        // The ListView wraps DrugAdapter in a HeaderViewListAdapter, so the wrapped adapter is
        // unwrapped to replace its rewrite listener.
        DrugAdapter drugs = (DrugAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        drugs.setRewriteListener((adapter, view, position) -> rewritten[0] = position);
        // getView builds a detached row for position 1; clicking its icon must report that same
        // position.
        drugs.getView(1, null, list).findViewById(R.id.rewrite_iv).performClick();
        assertEquals(1, rewritten[0]);
        // List position 2 is expected to be the same drug as index 2 of the server's search, which
        // is the drug passed on under drugInfoExtra and drugInfo once next is pressed.
        list.performItemClick(null, 2, 0);
        select.findViewById(R.id.next_rl).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(MedicinePlanActivity.class.getName(), next.getComponent().getClassName());
        Drug chosen = (Drug) next.getBundleExtra("drugInfoExtra").getSerializable("drugInfo");
        assertEquals(drug(2).getPkSerial(), chosen.getPkSerial());
        assertTrue(select.isFinishing());
    }

    @Test
    public void ownDrugsAreAddedEditedAndDeletedAndTheDrugListReloads() {
        // Logs in directly and builds the selection screen without the tab, then waits for the
        // shared drugs to load.
        TestServer.login();
        DrugSelectActivity select = Robolectric.buildActivity(DrugSelectActivity.class).setup().get();
        ListView drugs = (ListView) select.findViewById(R.id.list_drugs);
        idleUntil(() -> drugs.getAdapter().getCount() > 1);
        // The count before any own drug exists, so the reload below can check that exactly one row
        // was added.
        int shared = drugs.getAdapter().getCount();

        // tv_right opens the own-drug list. With no own drugs yet it shows the no-custom-drug
        // text.
        select.findViewById(R.id.tv_right).performClick();
        MyCustomDrugActivity mine = start(select, MyCustomDrugActivity.class);
        TextView empty = (TextView) mine.findViewById(R.id.get_list_fail_tv);
        idleUntil(() -> app.getString(R.string.drug_custom_drug_no).equals(empty.getText().toString()));

        mine.findViewById(R.id.tv_right).performClick();
        // The list's right button starts the form for a result. saveDrug fills and saves the form
        // and hands the result back, which makes the list reload.
        saveDrug(mine, "Syrup");
        ListView list = (ListView) mine.findViewById(R.id.list_drugs);
        // Waits until the list is visible, with a count of 2 after one saved drug. Item 0 is the
        // new drug.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals("Syrup", ((Drug) list.getAdapter().getItem(0)).getDrugName());

        // Tapping the row opens the same form for editing. Saving under a new name replaces item 0
        // in place instead of adding a row.
        list.performItemClick(null, 0, 0);
        saveDrug(mine, "Syrup forte");
        idleUntil(() -> "Syrup forte".equals(((Drug) list.getAdapter().getItem(0)).getDrugName()));

        // The select screen started the own-drug list for a result. Answering RESULT_OK makes it
        // reload, and it now holds the one own drug on top of the shared ones.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idleUntil(() -> drugs.getAdapter().getCount() == shared + 1);

        // A long press asks for confirmation and negativeButton confirms the delete. When the list
        // is empty again the empty text returns, and the own-drug screen has already set RESULT_OK
        // for its caller.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
    }

    @Test
    public void aNewPlanIsBuiltForEachDayAndReadBackInOrder() throws Exception {
        TestServer.login();
        // A thermometer that is bound on the server and present in the app's device map, with no
        // member yet. The member added through the plan screen is expected to be tied to it.
        DeviceInfoBean free = new DeviceInfoBean();
        free.setMacCode("C0:FF:EE:00:00:02");
        call(r -> HuihuiApi.bindEquipment(app, free.getMacCode(), r, ServiceResult.class));
        MApplication.getInstance().getDeviceMap().put(free.getMacCode(), free);
        Drug drug = drug(0);
        Bundle extras = new Bundle();
        extras.putSerializable("drugInfo", drug);
        // A new plan: the drug arrives the way DrugSelectActivity sends it, as a bundle under
        // drugInfoExtra holding the Drug under drugInfo.
        MedicinePlanActivity screen = Robolectric.buildActivity(MedicinePlanActivity.class,
                new Intent().putExtra("drugInfoExtra", extras)).setup().get();
        assertEquals(drug.getDrugName(), text(screen, R.id.tv_center));

        // rl2 picks the member. It opens AddMemberActivity for a result with MemberSelect set.
        screen.findViewById(R.id.rl2).performClick();
        ShadowActivity.IntentForResult member = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddMemberActivity.class.getName(), member.intent.getComponent().getClassName());
        assertTrue(member.intent.getBooleanExtra("MemberSelect", false));
        // A member added there while a thermometer has none is tied to it and picked for the plan.
        AddMemberActivity form = Robolectric.buildActivity(AddMemberActivity.class, member.intent).setup().get();
        MemberTest.fill(form, "Ann", 2015, 0, 1);
        form.findViewById(R.id.btn_ok).performClick();
        idleUntil(form::isFinishing);
        assertEquals("Ann", free.getMemberName());
        // The form's own result code and intent are handed back to the plan screen, which then
        // shows the member's name.
        shadowOf(screen).receiveResult(member.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Ann", text(screen, R.id.portrait_tv));

        // The option at index 2 under rl3 reads back as a day count of 2, and index 1 under rl4 as
        // a metering of 2.
        choose(screen, R.id.rl3, 2);
        // The times are picked out of order (20:30, 07:05, 12:00). The reopened plan shows them
        // sorted.
        pickTime(screen, R.id.time1_rl, 20, 30);
        pickTime(screen, R.id.time2_rl, 7, 5);
        pickTime(screen, R.id.time3_rl, 12, 0);
        choose(screen, R.id.rl6, 1);
        choose(screen, R.id.rl4, 1);
        // rl1 switches the reminder on, which is why recStat reads "1" below.
        screen.findViewById(R.id.rl1).performClick();
        // ok_rl submits. The screen toasts the submit text, broadcasts the refresh action the tab
        // reloads on and finishes.
        screen.findViewById(R.id.ok_rl).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(app.getString(R.string.drug_config_submit_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "MEDICINE_CONFIG_REFRESH_ACTION".equals(i.getAction())));

        String pk = onlyPlan().getPkSerial();
        // Opening with a pkSerial loads the saved plan. Text appearing in time3_tv is taken as the
        // sign that the load has finished.
        MedicinePlanActivity edit = Robolectric.buildActivity(MedicinePlanActivity.class,
                new Intent().putExtra("pkSerial", pk)).setup().get();
        idleUntil(() -> text(edit, R.id.time3_tv).length() > 0);
        assertEquals("07:05 12:00 20:30", text(edit, R.id.time1_tv) + " " + text(edit, R.id.time2_tv) + " " + text(edit, R.id.time3_tv));
        assertEquals("2", text(edit, R.id.day_count_tv));
        assertEquals("2", text(edit, R.id.metering_tv));
        Medicine saved = savedPlan(pk);
        assertEquals("1", saved.getRecStat());
        // Three times a day for two days starting today gives six entries: day(0) and then day(1),
        // each with its three times sorted, joined by commas.
        assertEquals(day(0) + " 07:05," + day(0) + " 12:00," + day(0) + " 20:30,"
                + day(1) + " 07:05," + day(1) + " 12:00," + day(1) + " 20:30", saved.getTakedrugTimes());
    }

    @Test
    public void anEditedPlanSwitchesItsReminderAtOnceAndSavesItsChanges() {
        TestServer.login();
        // A pkSerial extra puts the screen in edit mode, where the ok button shows the modify text
        // instead of the submit text.
        String pk = plan(member("Ann"), day(1) + " 08:00");
        MedicinePlanActivity edit = Robolectric.buildActivity(MedicinePlanActivity.class,
                new Intent().putExtra("pkSerial", pk)).setup().get();
        idleUntil(() -> "08:00".equals(text(edit, R.id.time1_tv)));
        assertEquals(app.getString(R.string.drug_config_modify_ok), text(edit, R.id.ok_tv));
        // In edit mode rl1 is saved to the server at once, so recStat changes while the screen is
        // still open and before ok is pressed.
        edit.findViewById(R.id.rl1).performClick();
        idleUntil(() -> "1".equals(savedPlan(pk).getRecStat()));

        // The plan was for tomorrow at 08:00. Changing its single time to 09:15 and saving stores
        // the time from today, day(0).
        pickTime(edit, R.id.time1_rl, 9, 15);
        edit.findViewById(R.id.ok_rl).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(day(0) + " 09:15", savedPlan(pk).getTakedrugTimes());
    }

    @Test
    public void aLongPressedPlanIsDeletedAfterConfirmation() {
        TestServer.login();
        plan(member("Ann"), day(1) + " 08:00");
        MainActivity main = medicineTab();
        idleUntil(() -> rows(main) == 1);
        ListView list = (ListView) main.findViewById(R.id.list_medicines);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // negativeButton confirms the delete. With its only plan gone the tab falls back to the
        // empty-plan tip and no rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        idleUntil(() -> app.getString(R.string.drug_config_empty_tips).equals(errorText(main)));
        assertEquals(0, rows(main));
    }

    @Test
    public void aDeleteOrAFailedLoadAnsweredAfterTheScreenIsGoneIsDropped() {
        // Two answers arrive after their screen is destroyed: a delete and a failing load. In each
        // case the progress dialog the screen left showing must still close.
        TestServer.login();
        plan(member("Ann"), day(1) + " 08:00");
        ActivityController<MainActivity> screen = mainScreen(null);
        MainActivity main = screen.get();
        main.findViewById(R.id.rb_medicine).performClick();
        idleUntil(() -> rows(main) == 1);
        ListView list = (ListView) main.findViewById(R.id.list_medicines);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Dialog deleting = ShadowDialog.getLatestDialog();
        // The screen is destroyed before idling, so the delete's answer reaches an activity that
        // is already destroyed.
        screen.pause().stop().destroy();
        idleUntil(() -> !deleting.isShowing());

        // serverUrl is a static field. Appending a segment sends the next load to a different
        // path, and this test expects that load to fail.
        AppConstants.serverUrl += "gone/";
        ActivityController<MainActivity> failing = mainScreen(null);
        failing.get().findViewById(R.id.rb_medicine).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        failing.pause().stop().destroy();
        idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void aTakenDoseIsRecordedAndTheRowShowsTheNextOne() {
        TestServer.login();
        // One dose is overdue (yesterday) and one is tomorrow. The row first offers the overdue
        // one, and its take button starts the confirmation screen for a result.
        plan(member("Ann"), day(-1) + " 08:00," + day(1) + " 08:00");
        MainActivity main = medicineTab();
        idleUntil(() -> rows(main) == 1);
        row(main, 0).findViewById(R.id.take_medicine_bt).performClick();
        ShadowActivity.IntentForResult take = shadowOf(main).getNextStartedActivityForResult();
        Activity confirm = Robolectric.buildActivity(ConfirmationMedicationActivity.class, take.intent).setup().get();
        confirm.findViewById(R.id.ok_rl).performClick();
        idleUntil(confirm::isFinishing);
        assertEquals(app.getString(R.string.drug_confirmation_ok_tips), ShadowToast.getTextOfLatestToast());
        // Once the confirmation's result code is passed back, the tab reloads and the row moves on
        // to tomorrow's 08:00.
        shadowOf(main).receiveResult(take.intent, shadowOf(confirm).getResultCode(), null);
        idleUntil(() -> (day(1) + " 08:00").equals(text(row(main, 0), R.id.time_tv)));
    }

    @Test
    public void aTappedReminderOpensTheMedicineTabAndMarksItsPlan() {
        TestServer.login();
        String ann = member("Ann");
        plan(ann, day(1) + " 08:00");
        // Two plans for the same member. The reminder for the 09:00 plan is the one tapped.
        String tapped = plan(ann, day(1) + " 09:00");
        app.sendBroadcast(reminder(tapped));
        // The looper is idled so the receiver runs and starts its activity before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Built cold from the receiver's intent, the main screen opens page 3 of its pager and
        // marks the tapped plan, which is listed second.
        ActivityController<MainActivity> cold = mainScreen(open);
        assertEquals(3, ((ViewPager) cold.get().findViewById(R.id.vp_main)).getCurrentItem());
        idleUntil(() -> marked(cold.get()) == 1);

        String other = plan(ann, day(1) + " 07:00");
        app.sendBroadcast(reminder(other));
        shadowOf(Looper.getMainLooper()).idle();
        // A second reminder reaches the already open screen through newIntent. It reloads to three
        // rows and marks the newest plan, at row 2. Because marked() returns the first marked row,
        // a result of 2 also shows that the earlier mark on row 1 was cleared.
        cold.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idleUntil(() -> rows(cold.get()) == 3 && marked(cold.get()) == 2);
    }

    // ---- helpers

    private MainActivity medicineTab() {
        // rb_medicine switches to the medicine tab. Idling the main looper lets whatever the
        // switch posts run before the caller reads the screen.
        MainActivity main = mainScreen(null).get();
        main.findViewById(R.id.rb_medicine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The main screen; the thermometer service it binds when logged in is not part of these jobs. */
    private ActivityController<MainActivity> mainScreen(Intent intent) {
        // Declaring BluetoothIBService unbindable makes MainActivity's bind to it fail under
        // Robolectric instead of creating the service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, BluetoothIBService.class));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the intent the previous screen started, checks its target class, and builds that
        // activity through setup(), which creates, starts and resumes it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills the custom drug form the list opened, saves it and hands its result back. */
    private void saveDrug(MyCustomDrugActivity mine, String name) {
        ShadowActivity.IntentForResult opened = shadowOf(mine).getNextStartedActivityForResult();
        // The form is filled with the given name, metering 5, 3 times a day and unit ml. It is
        // saved, and its result code is returned to the list only after the form has finished.
        Activity form = Robolectric.buildActivity(DefineCustomDrugActivity.class, opened.intent).setup().get();
        int[] fields = {R.id.name_et, R.id.metering_et, R.id.time_per_day_et, R.id.unit_et};
        String[] values = {name, "5", "3", "ml"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.save_rl).performClick();
        idleUntil(form::isFinishing);
        shadowOf(mine).receiveResult(opened.intent, shadowOf(form).getResultCode(), null);
    }

    private static void choose(Activity screen, int row, int index) {
        // Clicking a row opens a popup holding a list_lv list. Clicking the item at index is what
        // sets the row's value.
        screen.findViewById(row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.list_lv);
        items.performItemClick(null, index, 0);
    }

    private static void pickTime(Activity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AbstractWheel hours = (AbstractWheel) picker.findViewById(R.id.hour_wv);
        AbstractWheel minutes = (AbstractWheel) picker.findViewById(R.id.min_wv);
        // Each wheel is dragged by the target minus its current item; for example, 7 with a
        // current item of 20 drags by −13. ok_tv then applies both wheels to the row.
        MedicineRulesTest.drag(hours, hour - hours.getCurrentItem());
        MedicineRulesTest.drag(minutes, minute - minutes.getCurrentItem());
        picker.findViewById(R.id.ok_tv).performClick();
    }

    private String member(String name) {
        // Adds a member on the server with sex "0" and birthday 2015-01-01, and returns its key,
        // which the result's message carries.
        return call(r -> HuihuiApi.addOrModifyMember(app, null, name, "", "0", "2015-01-01", r, ServiceResult.class)).getMessage();
    }

    private Drug drug(int index) {
        // Searches the shared drugs again on every call and returns the one at index. drug(2) is
        // the drug every plan() uses.
        return ((DrugInfo) call(r -> HuihuiApi.searchDrugs(app, null, r, DrugInfo.class))).getInfoList().get(index);
    }

    /** A plan of one pill of the third shared drug at the given times; returns its key. */
    private String plan(String member, String times) {
        // The count argument is the number of comma-separated times; for example, two times give
        // "2". The remaining arguments pass as they stand.
        return call(r -> HuihuiApi.configMemberDrug(app, null, member, drug(2).getPkSerial(), true,
                String.valueOf(times.split(",").length), "1", "1", times, r, ServiceResult.class)).getMessage();
    }

    private void take(String plan, String time) {
        // Records a dose at the given time, using the drug, member and task keys read back from
        // the saved plan.
        Medicine medicine = savedPlan(plan);
        call(r -> HuihuiApi.addMemberDrugRecord(app, medicine.getDrugSerial(), medicine.getMemberSerial(),
                medicine.getUserDrugTaskPKSerial(), time, r, ServiceResult.class));
    }

    private Medicine savedPlan(String pk) {
        return ((MedicineInfo) call(r -> HuihuiApi.queryMedicineConfigByPk(app, pk, r, MedicineInfo.class))).getMemberDrugConfig();
    }

    private Medicine onlyPlan() {
        // Fails the test unless the server holds exactly one plan.
        MedicineListInfo list = call(r -> HuihuiApi.queryMedicineConfig(app, r, MedicineListInfo.class));
        assertEquals(1, list.getInfoList().size());
        return list.getInfoList().get(0);
    }

    private static Intent reminder(String plan) {
        // The JSON is built by string concatenation, so the plan key must not contain a quote.
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"configSerial\": \"" + plan + "\"}");
    }

    private static String day(int offset) {
        // Returns the date offset days from today as yyyy-MM-dd; for example, day(-1) is
        // yesterday. This is the same form the screens show.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static String errorText(Activity main) {
        // Returns null while the error area is hidden, so comparisons against a tip pass only
        // while the tip is shown.
        return main.findViewById(R.id.error_rl).getVisibility() == View.VISIBLE ? text(main, R.id.error_tv) : null;
    }

    /** The list's plan rows, less its load-more footer. */
    private static int rows(Activity main) {
        // An empty list has a count of 1 from the footer alone, so this returns 0.
        return ((ListView) main.findViewById(R.id.list_medicines)).getAdapter().getCount() - 1;
    }

    private static View row(Activity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.list_medicines);
        // Builds a detached row from the adapter. Positions must stay below rows(), since the
        // footer is not counted.
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the row whose time shows as marked, or -1. */
    private static int marked(Activity main) {
        for (int i = 0; i < rows(main); i++) {
            // Each row is rebuilt through getView, and its time colour is compared with the marked
            // colour parsed from the same string each time.
            if (((TextView) row(main, i).findViewById(R.id.time_tv)).getCurrentTextColor() == Color.parseColor("#ba0000")) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Looks the id up through the decor view, so a TextView anywhere in the window is found.
        return text(screen.getWindow().getDecorView(), id);
    }
}
