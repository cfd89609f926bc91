/*
 * Drives the app's family (linkage) features under Robolectric. Each test starts the app to its
 * device list, then switches, joins or leaves families, deletes devices and rules, and checks the
 * list's visible texts, toasts, dialogs and the family id stored in Config. setUp points the
 * simulation at a families data file, resets it, drops the LinkageManager singleton and turns the
 * linkage flag on, so each test begins with no current family; tearDown undoes the property, the
 * simulation and the manager. The helpers collect view texts, click dialog views, feed scan
 * results and idle the main looper, so that posted work has run before each assertion.
 */
package com.galmevo.linkage;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.menu.LinkageMenuUtils;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.rf.hutlon.ui.HutlonHistoryActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Families (linkage) with is_support_linkage on, over stubs/clib-home-families.json: this phone is
 * member 2 of "Home" (id 1, both gateways, rules 1 and 3) and member 1 of "Cottage" (id 2, no
 * device); it can join "Grandma's" (id 3) by its share code.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {
	/**
	 * Family ids. They are passed to setCurrentCommunity and compared with the id Config stores.
	 */
	static final int HOME = 1, COTTAGE = 2, GRANDMA = 3;
	/**
	 * GATEWAY is the device listed as "Hall gateway". FRONT_DOOR is the lock whose notification,
	 * history index and scene panel the tests use.
	 */
	static final long GATEWAY = 100000123456L, FRONT_DOOR = 300001000049L;

	/**
	 * The data file property is set before reset() rebuilds the simulation, and before any screen
	 * starts. Dropping the manager keeps families loaded by an earlier test from carrying over.
	 * withTheFlagOffNoneOfItRuns clears the flag again before it starts the app.
	 */
	@Before
	public void setUp() throws Exception {
		System.setProperty("clib.home", "stubs/clib-home-families.json");
		reset();
		forgetManager();
		config().is_support_linkage = true;
	}

	/**
	 * Clears the property, the simulation and the manager again, so a later test class neither
	 * reads this data file nor reuses a manager that holds its families.
	 */
	@After
	public void tearDown() throws Exception {
		System.clearProperty("clib.home");
		CLib.resetSimulation();
		forgetManager();
	}

	/**
	 * Settings bound to the Robolectric application. The tests set fields on it
	 * (is_support_linkage, airplug_vendorid, the current family) before the screens that read them
	 * start.
	 */
	static Config config() {
		return Config.getInstance(RuntimeEnvironment.getApplication());
	}

	/** the manager lives as long as the process; each test is a new start */
	static void forgetManager() throws Exception {
		// Nulls the private static _instance by reflection, so the next getInstance() builds a new
		// manager. switchingFamilyShowsItsDevicesAndIsKept uses this to check that the current
		// family comes back from Config.
		Field f = LinkageManager.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Goes through getInstance() on every call, so after forgetManager() it returns the new
	 * manager and not a stale reference.
	 */
	static LinkageManager lm() {
		return LinkageManager.getInstance();
	}

	/**
	 * Joins the texts of visible TextViews under v in depth-first order, each as "[text]", with no
	 * separator or class name (unlike AppRun.screen). A hidden view skips its whole subtree and
	 * empty texts are dropped. For example, a title "Delete" over a message "Sure?" gives
	 * "[Delete][Sure?]".
	 */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		String out = v instanceof TextView && ((TextView) v).getText().length() > 0 ? "[" + ((TextView) v).getText() + "]" : "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += texts(((ViewGroup) v).getChildAt(i));
		}
		return out;
	}

	static Dialog shownDialog() {
		// Robolectric keeps the latest dialog even after it is dismissed, so the isShowing check
		// makes assertNull(shownDialog()) also pass once a dialog has closed.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * The 500 ms idle lets the click's effects run before the next assertion: dismissal, manager
	 * calls and the list refresh.
	 */
	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle(500);
	}

	static void scanned(Activity list, String qrText) {
		// Returns qrText to the list as a successful result with request code 10087 and the
		// "RESULT" extra, as a scanner screen would. The idle then lets the join's callbacks and
		// toast happen.
		shadowOf(list).callOnActivityResult(10087, Activity.RESULT_OK, new Intent().putExtra("RESULT", qrText));
		idle(500);
	}

	/** opens the menu of the device list's row with this title and taps the entry with this label */
	static void menu(Activity list, String title, int label) {
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.txt_list_defualt_desp1);
			if (t != null && title.equals(t.getText().toString())) lv.getChildAt(i).findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		}
		idle(100);
		// If no row matched, no dialog is showing and shownDialog() is null, so a
		// NullPointerException here means the title was not on screen.
		ListView items = (ListView) shownDialog().findViewById(R.id.custom_slid_dialog_list);
		for (int i = 0; i < items.getCount(); i++) {
			// Compares the label's string with each list item and clicks each one that matches.
			if (list.getString(label).equals(items.getItemAtPosition(i))) items.performItemClick(null, i, i);
		}
		idle(100);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void switchingFamilyShowsItsDevicesAndIsKept() throws Exception {
		// No current family at start, so Home's gateway is not yet on the list.
		Activity list = startToDeviceList();
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));

		// 0 means success. After the looper runs, the list shows Home's devices and Config holds
		// Home's id.
		assertEquals(0, lm().setCurrentCommunity(HOME));
		idle(500);
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
		assertEquals(HOME, config().getCurLinkageCommunityId());

		assertEquals(0, lm().setCurrentCommunity(COTTAGE));
		idle(500);
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));

		// a family this phone is not in is refused
		assertEquals(2, lm().setCurrentCommunity(GRANDMA));
		// The refused switch leaves the stored id at Cottage.
		assertEquals(COTTAGE, config().getCurLinkageCommunityId());
		// Simulates a new start: the fresh manager reads its current family back from Config.
		forgetManager();
		assertEquals("the next start restores it", COTTAGE, lm().getCurrentCommunityId());
	}

	@Test
	public void theLikelyFamilyIsOfferedTenSecondsAfterStart() throws Exception {
		// The vendor id is set before start. The tests that expect or rule out the likely-family
		// offer all set it.
		config().airplug_vendorid = "ixnezo";
		Activity list = startToDeviceList();
		// Timing worked through: startToDeviceList already idled 2500 ms. So at 2500 + 5000 = 7500
		// ms no dialog is shown, and at 7500 + 3000 = 10500 ms the offer is there.
		idle(5000);
		assertNull(shownDialog());
		idle(3000);
		Dialog d = shownDialog();
		assertNotNull("both gateways on the LAN are Home's", d);
		assertTrue(texts(d.getWindow().getDecorView()), texts(d.getWindow().getDecorView()).contains("\"Home\""));

		// Accepting the offer makes Home current and refreshes the list with its gateway.
		click(d, R.id.custom_slid_dialog_positive);
		assertEquals(HOME, lm().getCurrentCommunityId());
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void theCurrentFamilyIsShownAtStartAndNotOfferedAgain() throws Exception {
		config().airplug_vendorid = "ixnezo";
		// With Home already stored, the list shows its devices at once, and ten more seconds bring
		// no offer.
		config().setCurLinkageCommunityId(HOME);
		Activity list = startToDeviceList();
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
		idle(10000);
		assertNull(shownDialog());
	}

	@Test
	public void joiningAFamilyByQrTextSwitchesToIt() throws Exception {
		Activity list = startToDeviceList();
		// Grandma's share code. Joining adds it as the third family and makes it current, both in
		// the manager and in Config.
		scanned(list, "LK-GRANDMA-31");
		assertEquals("You joined the family Grandma's", ShadowToast.getTextOfLatestToast());
		assertEquals(GRANDMA, lm().getCurrentCommunityId());
		assertEquals(GRANDMA, config().getCurLinkageCommunityId());
		assertEquals(3, lm().getCommunitys().size());
	}

	@Test
	public void aRefusedQrJoinIsToldOnTheList() throws Exception {
		Activity list = startToDeviceList();
		// Each failure is told by a toast, and none adds a family or sets a current one, so at the
		// end the count is still 2 and the current id still 0.
		scanned(list, "LK-HOME-2024");
		assertEquals("You have already joined this family", ShadowToast.getTextOfLatestToast());
		scanned(list, "not a share code");
		assertEquals("Joining the family failed", ShadowToast.getTextOfLatestToast());
		// After ClSetNettype(0, null) even a valid code is refused with the server-unreachable
		// toast.
		CLib.ClSetNettype(0, null);
		scanned(list, "LK-GRANDMA-31");
		assertEquals("Cannot reach the family server", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lm().getCommunitys().size());
		assertEquals(0, lm().getCurrentCommunityId());
	}

	@Test
	public void aNotificationTapSwitchesToTheDevicesFamily() throws Exception {
		// The service is started here rather than through startToDeviceList, because the test
		// needs the service instance to get its broadcast action.
		CLibService service = startRequestedService();
		Activity splash = launch();
		idle(2500);
		Activity list = open(next(splash));
		// Cottage is made current so that the switch back to Home can be seen.
		assertEquals(0, lm().setCurrentCommunity(COTTAGE));
		idle(500);

		// the content intent of the lock's alarm notification
		Application app = RuntimeEnvironment.getApplication();
		// Broadcasting the service's action with the front door's serial moves to the family that
		// holds the device (Home), starts the lock history screen and refreshes the list.
		app.sendBroadcast(new Intent(service.getAction()).putExtra(CLibService.NOTIFICATION_SN, FRONT_DOOR));
		idle(500);
		assertEquals(HOME, lm().getCurrentCommunityId());
		Intent history = shadowOf(app).getNextStartedActivity();
		assertNotNull(history);
		assertEquals(HutlonHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void withTheFlagOffNoneOfItRuns() throws Exception {
		// Cleared after setUp set it. A stored family and the vendor id are both present, so only
		// the flag keeps the offer, the family devices and the loaded families away.
		config().is_support_linkage = false;
		config().airplug_vendorid = "ixnezo";
		config().setCurLinkageCommunityId(HOME);
		Activity list = startToDeviceList();
		idle(10000);
		assertNull("no family offered", shownDialog());
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));
		assertTrue("no family loaded", lm().getCommunitys().isEmpty());

		// Added as a plain device, the gateway still appears, so the flag hides only what comes
		// through families.
		addDevice(String.valueOf(GATEWAY), "gw2580");
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void deletingAFamilysDeviceAsksFirstAndItDoesNotComeBack() throws Exception {
		Activity list = startToDeviceList();
		lm().setCurrentCommunity(HOME);
		idle(500);
		// Delete from the row menu first asks. The row stays until OK is clicked.
		menu(list, "Hall gateway", R.string.v3_list_long_del_dev);
		Dialog ask = shownDialog();
		assertTrue(texts(ask.getWindow().getDecorView()), texts(ask.getWindow().getDecorView()).contains("from the family?"));
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));

		// After OK the row goes. Reading the families again does not bring it back, so the removal
		// reached the family data and not only the list.
		click(ask, R.id.custom_slid_dialog_positive);
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));
		lm().setCurrentCommunity(HOME); // the families are read again
		idle(500);
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void theEditMenuClearsALocksHistoryOnlyOnceItsFamilysDeviceIsDeleted() throws Exception {
		Activity list = startToDeviceList();
		// Set after the list has started, before the rows are searched for their edit label.
		config().airplug_vendorid = "ixnezo"; // the rows' edit slot
		config().setGuidedSign("com.guide.list_slide", true);
		lm().setCurrentCommunity(HOME);
		idle(500);
		// Stores a history index of 7 for the front door, to see whether deleting the gateway
		// clears it.
		new CommLocHisHelper<>(list, FRONT_DOOR, RfCommHistoryItem.class).saveLastIndex(7);
		// The same flow runs twice. Cancel comes first, which must keep the row and the index 7;
		// then OK removes the row and resets the index to 0. The order is needed because after OK
		// the row no longer exists.
		for (int id : new int[] {R.id.custom_slid_dialog_negative, R.id.custom_slid_dialog_positive}) {
			ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
			for (int i = 0; i < lv.getChildCount(); i++) {
				// The click goes to the parent of the edit label found in the Hall gateway row.
				if (find(lv.getChildAt(i), "Hall gateway") != null) {
					((View) find(lv.getChildAt(i), list.getString(R.string.common_edit)).getParent()).performClick();
				}
			}
			idle(100);
			// The edit menu is searched by the delete label's text, then the confirmation dialog's
			// button is clicked.
			find(shownDialog().getWindow().getDecorView(), list.getString(R.string.v3_list_long_del_dev)).performClick();
			idle(100);
			click(shownDialog(), id);
			assertEquals(id == R.id.custom_slid_dialog_negative, screen(list).contains("[Hall gateway]"));
			assertEquals(id == R.id.custom_slid_dialog_negative ? 7 : 0,
					new CommLocHisHelper<>(list, FRONT_DOOR, RfCommHistoryItem.class).getLastIndex());
		}
	}

	@Test
	public void aDeviceTakenOutOfTheFamilyLeavesTheList() throws Exception {
		Activity list = startToDeviceList();
		lm().setCurrentCommunity(HOME);
		idle(500);
		// communityDelDev takes the serials to take out and a byte argument, and returns 0 on
		// success. After the looper runs, the list no longer has the gateway.
		assertEquals(0, lm().communityDelDev(new long[]{GATEWAY}, (byte) 1));
		idle(500);
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void aDeletedRuleLeavesTheFamilysRules() throws Exception {
		startToDeviceList();
		lm().setCurrentCommunity(HOME);
		// Home starts with rules 1 and 3. Deleting rule 1 leaves one rule, with id 3.
		assertEquals(0, lm().communityRuleDel(1));
		assertEquals(1, lm().getRules().size());
		assertEquals(3, lm().getRules().get(0).ruleId);
	}

	@Test
	public void theAccountsPasswordIsCheckedBeforeItIsChanged() throws Exception {
		Activity list = startToDeviceList();
		// Creates the account the change-password page then checks. "cloudy" as the old password
		// gets the wrong-old-password toast. "sunny7" is accepted, and afterwards the manager
		// matches "moon88".
		assertEquals(0, lm().userCreate("ann", "sunny7"));
		idle(500);
		// Handle 0 is passed as the extra the page reads.
		Activity page = open(new Intent(list, PhoneChangePwdActivity.class).putExtra("handle", 0));
		type(page, R.id.edit_changepwd_input1, "cloudy");
		type(page, R.id.edit_changepwd_input2, "moon88");
		type(page, R.id.edit_changepwd_input3, "moon88");
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		assertEquals(page.getString(R.string.info_changepwd_errold), ShadowToast.getTextOfLatestToast());

		type(page, R.id.edit_changepwd_input1, "sunny7");
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		idle(500);
		assertEquals(page.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(lm().isSameUserPassword("moon88"));
	}

	@Test
	public void theRevertRuleIsAddedAndListed() throws Exception {
		Activity list = startToDeviceList();
		lm().setCurrentCommunity(HOME);
		// Builds a revert rule for Home from its dialog. Home's rules grow from 2 to 3, and the
		// one at index 1 carries the typed name and module_id 0x6FFFFFFF in its JSON.
		LinkageDeviceStatusRevertHelper.showBuildRevertRuleDialog(list, HOME);
		Dialog d = shownDialog();
		((EditText) d.findViewById(R.id.custom_slid_dialog_edit)).setText("Evening");
		click(d, R.id.custom_slid_dialog_positive);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, lm().getRules().size());
		JSONObject rule = JSON.parseObject(lm().getRules().get(1).json);
		assertEquals("Evening", rule.getString("module_name"));
		assertEquals(0x6FFFFFFF, rule.getIntValue("module_id"));
	}

	// ---------------------------------------------------------------- menu, utils, dialogs, scene panel

	@Test
	public void theFamilyMenuListsTheFamiliesAndSelectsOne() throws Exception {
		startToDeviceList();
		// Builds one entry per family plus a final "Create family" entry with id 0. With current
		// id 0, the first family is marked selected, and after the looper runs Config holds Home.
		List<MenuItemChild> menu = LinkageMenuUtils.getSmartHomeChild(lm().getCommunitys(), lm().getCurrentCommunityId());
		assertEquals(3, menu.size());
		assertEquals("Home", menu.get(0).title);
		assertTrue("with none current the first is chosen", menu.get(0).isSelected);
		assertEquals("Cottage", menu.get(1).title);
		assertEquals(0, menu.get(2).id);
		assertEquals("Create family", menu.get(2).title);
		idle(500);
		assertEquals(HOME, config().getCurLinkageCommunityId());

		assertEquals(0, lm().setCurrentCommunity(COTTAGE));
		// After switching to Cottage, only the second entry is selected.
		menu = LinkageMenuUtils.getSmartHomeChild(lm().getCommunitys(), lm().getCurrentCommunityId());
		assertFalse(menu.get(0).isSelected);
		assertTrue(menu.get(1).isSelected);
		assertEquals(COTTAGE, lm().getCurrentCommunityId());
	}

	@Test
	public void myRoleAndWhetherIAmTheFamilysSuperUser() throws Exception {
		startToDeviceList();
		// With no current family, there is no current community and no super user.
		assertNull(LinkageCommunityUtils.getCurrentCommunity());
		assertFalse(LinkageCommunityUtils.isSuperInCurCommunity());

		lm().setCurrentCommunity(COTTAGE);
		assertEquals("Cottage", LinkageCommunityUtils.getCurrentCommunity().name);
		// As first member this phone is super user in Cottage. As second member in Home it is not,
		// and its head image follows its member description ("Mom" gives the mother drawable).
		assertTrue("first member", LinkageCommunityUtils.isSuperInCurCommunity());
		assertEquals(R.drawable.family_role_little_sister, LinkageCommunityUtils.getMyHeadRes());

		lm().setCurrentCommunity(HOME);
		assertFalse("second member", LinkageCommunityUtils.isSuperInCurCommunity());
		assertEquals("Mom", LinkageCommunityUtils.getMyMemberInfo().desc);
		assertEquals(R.drawable.family_role_mother, LinkageCommunityUtils.getMyHeadRes());
	}

	@Test
	public void linkageErrorsAreToldByCode() throws Exception {
		Activity list = startToDeviceList();
		// Known codes 5, 7 and 8 return their message and toast it. Code 6 returns null and leaves
		// the previous toast, "Wrong password", in place.
		assertEquals("The account already exists", LinkageCommunityUtils.showLinkageErrMsg(list, 5));
		assertEquals("The account already exists", ShadowToast.getTextOfLatestToast());
		assertEquals("Session offline, please log in again", LinkageCommunityUtils.showLinkageErrMsg(list, 7));
		assertEquals("Wrong password", LinkageCommunityUtils.showLinkageErrMsg(list, 8));
		assertNull(LinkageCommunityUtils.showLinkageErrMsg(list, 6));
		assertEquals("no toast for an unknown code", "Wrong password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void familyDialogsRunTheirActionOnlyOnOk() throws Exception {
		Activity list = startToDeviceList();
		// One-element array, so the anonymous listener can count clicks on a local the method
		// still reads.
		final int[] ok = {0};
		FamilyDialogHelper.OnPositiveClickListener count = new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				ok[0]++;
			}
		};
		// true gives the delete-family text and false the remove-member text. Only OK runs the
		// listener and closes the dialog; Cancel closes it without running it.
		FamilyDialogHelper.showSuperUserDelDialog(list, true, "Home", "Mom", count);
		Dialog d = shownDialog();
		assertTrue(texts(d.getWindow().getDecorView()), texts(d.getWindow().getDecorView()).contains("Delete the family \"Home\"?"));
		click(d, R.id.custom_slid_dialog_positive);
		assertEquals(1, ok[0]);
		assertFalse(d.isShowing());

		FamilyDialogHelper.showSuperUserDelDialog(list, false, "Home", "Mom", count);
		d = shownDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("Remove Mom from the family? Mom will"));
		click(d, R.id.custom_slid_dialog_negative);
		assertEquals(1, ok[0]);
		assertFalse(d.isShowing());

		// For a family this phone is not in, no dialog appears at all.
		FamilyDialogHelper.showSwitchLikelyComDialog(list, GRANDMA, count);
		assertNull("no dialog for a family this phone is not in", shownDialog());

		lm().setCurrentCommunity(HOME);
		// The tip toasts the family's name.
		FamilyDialogHelper.showDeletedTip(list, HOME);
		assertEquals("You have been removed from the family \"Home\"", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScenePanelKeyGivesTheFamilysRulesBoundToIt() throws Exception {
		startToDeviceList();
		lm().setCurrentCommunity(HOME);
		// null when nothing is bound, for a key that is not bound, and when the current family has
		// no rules. Binding 1, 2, 3 gives only [1, 3], because rule 2 is not Home's.
		assertNull("nothing bound", ScenePanel.getKeyRules(GATEWAY, FRONT_DOOR, 1));
		lm().hmScenePanelKeyBind(GATEWAY, FRONT_DOOR, 1, new int[]{1, 2, 3});
		assertEquals("rule 2 is not Home's", Arrays.asList(1, 3), ScenePanel.getKeyRules(GATEWAY, FRONT_DOOR, 1));
		assertNull("another key", ScenePanel.getKeyRules(GATEWAY, FRONT_DOOR, 2));

		lm().setCurrentCommunity(COTTAGE);
		assertNull("Cottage has no rules", ScenePanel.getKeyRules(GATEWAY, FRONT_DOOR, 1));
	}
}
