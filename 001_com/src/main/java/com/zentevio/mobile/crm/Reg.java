/*
 * Registers this CRM module's screens, plus a few screens from other packages, with the roster
 * returned by GprocRoster.getInstance(), building one GprocCtx per activity and handing it to
 * addGprocCtx. All the work sits in the static init method, which keeps no state of its own and
 * returns nothing, so the roster alone holds the result. The entries added here exist in the
 * roster only after init has run, so it has to be called before anything looks them up there.
 */
package com.zentevio.mobile.crm;

import com.zentevio.mobile.crm.casebox.CaseBoxActivity;
import com.zentevio.mobile.crm.casebox.CaseBoxSelActivity;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.client.ClientModActivity;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.contact.ContactAddActivity;
import com.zentevio.mobile.crm.contact.ContactModActivity;
import com.zentevio.mobile.crm.criteria.CriteriaActivity;
import com.zentevio.mobile.crm.criteria.CriteriaDealActivity;
import com.zentevio.mobile.crm.criteria.CriteriaOppActivity;
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.deal.DealAddActivity;
import com.zentevio.mobile.crm.deal.DealModActivity;
import com.zentevio.mobile.crm.deal.PayActivity;
import com.zentevio.mobile.crm.deal.PayModActivity;
import com.zentevio.mobile.crm.deal.PayPlanActivity;
import com.zentevio.mobile.crm.deal.PayPlanModActivity;
import com.zentevio.mobile.crm.list.CrmActivity;
import com.zentevio.mobile.crm.list.SrhClientActivity;
import com.zentevio.mobile.crm.list.SrhContactActivity;
import com.zentevio.mobile.crm.list.SrhDealActivity;
import com.zentevio.mobile.crm.list.SrhOppActivity;
import com.zentevio.mobile.crm.list.TestActivity;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.StageActivity;
import com.zentevio.mobile.crm.msg.MsgActivity;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.opp.OppAddActivity;
import com.zentevio.mobile.crm.opp.OppModActivity;
import com.zentevio.mobile.crm.produce.ProduceAddActivity;
import com.zentevio.mobile.crm.produce.ProduceSelectListActivity;
import com.zentevio.mobile.crm.record.RecordActivity;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobileapp.framework.GprocRoster;
import com.zentevio.mobileapp.framework.GprocRoster.GprocCtx;

/**
 * Has no fields and no instance methods; callers use Reg.init() directly.
 */
public class Reg {
	/**
	 * Makes 43 addGprocCtx calls: 34 for activities imported from com.zentevio.mobile.crm
	 * subpackages and 9 for outside activities given by name. Nothing guards against a second
	 * call, which submits every entry again; whether a repeat replaces or duplicates an entry is
	 * decided by addGprocCtx.
	 */
	public static void init(){
		// Each entry for this module passes the activity's fully qualified name from
		// Class.getName() as both of the first two arguments, plus an empty third argument. For
		// example, CrmActivity yields "com.zentevio.mobile.crm.list.CrmActivity" twice. Because
		// the name comes from a class literal, removing the class or dropping its import breaks
		// the build here.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(CrmActivity.class.getName(), 
						CrmActivity.class.getName(), ""));
		// The calls run in source order, and nothing in init sorts, filters or checks the entries
		// before they reach the roster.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ContactActivity.class.getName(), 
						ContactActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(MenuActivity.class.getName(), 
						MenuActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(StageActivity.class.getName(), 
						StageActivity.class.getName(), ""));
		// The add and modify screens are separate classes, so each needs its own call. A new
		// activity in this module gets an entry only once a call like this one is written for it.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ContactAddActivity.class.getName(), 
						ContactAddActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ContactModActivity.class.getName(), 
						ContactModActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ClientActivity.class.getName(), 
						ClientActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ClientAddActivity.class.getName(), 
						ClientAddActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ClientModActivity.class.getName(), 
						ClientModActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(RecordModActivity.class.getName(), 
						RecordModActivity.class.getName(), ""));
		// Entries are not grouped by package. CaseBoxActivity is added here, but
		// CaseBoxSelActivity from the same casebox package is added further down.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(CaseBoxActivity.class.getName(), 
						CaseBoxActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(CriteriaActivity.class.getName(), 
						CriteriaActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(CriteriaOppActivity.class.getName(), 
						CriteriaOppActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(CriteriaDealActivity.class.getName(), 
						CriteriaDealActivity.class.getName(), ""));
		// The four search activities all come from the list package, along with CrmActivity and
		// TestActivity. They are added one by one like the rest.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(SrhClientActivity.class.getName(), 
						SrhClientActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(SrhContactActivity.class.getName(), 
						SrhContactActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(SrhOppActivity.class.getName(), 
						SrhOppActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(SrhDealActivity.class.getName(), 
						SrhDealActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(RecordActivity.class.getName(), 
						RecordActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(CaseBoxSelActivity.class.getName(), 
						CaseBoxSelActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(MsgActivity.class.getName(), 
						MsgActivity.class.getName(), ""));
		// The opportunity entries, and the deal and payment entries after them, follow the same
		// pattern. Each class gets one call with its own name in both positions.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(OppActivity.class.getName(), 
						OppActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(OppModActivity.class.getName(), 
						OppModActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(OppAddActivity.class.getName(), 
						OppAddActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(DealActivity.class.getName(), 
						DealActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(DealModActivity.class.getName(), 
						DealModActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(DealAddActivity.class.getName(), 
						DealAddActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(PayActivity.class.getName(), 
						PayActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(PayModActivity.class.getName(), 
						PayModActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(PayPlanActivity.class.getName(), 
						PayPlanActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(PayPlanModActivity.class.getName(), 
						PayPlanModActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(TestActivity.class.getName(), 
						TestActivity.class.getName(), ""));
		// These two are the last entries built from class literals. Every entry after them names
		// its class only by a string.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ProduceAddActivity.class.getName(), 
						ProduceAddActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(ProduceSelectListActivity.class.getName(), 
						ProduceSelectListActivity.class.getName(), ""));
		
		//组件
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx("com.zentevio.mobile.gcd2.activity.LocalSelectorActivity", 
						"com.zentevio.mobile.gcd2.activity.LocalSelectorActivity", 
						"", "com.zentevio.mobile"));
		
		// Like the LocalSelectorActivity entry just above, the classes from here on live outside
		// this package and are named by string literals. A rename there is not caught at compile
		// time, so each string must be updated by hand to the exact fully qualified name. These
		// entries also pass a fourth argument, "com.zentevio.mobile", which the entries for this
		// module leave out.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(
						"com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", 
						"com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", 
						"", "com.zentevio.mobile"));
		// Registered beside PicDownloadLocalActivity with the same four-argument form. The two
		// classes share the commons.activity.local package.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx(
						"com.zentevio.mobile.commons.activity.local.FileDownloadActivity", 
						"com.zentevio.mobile.commons.activity.local.FileDownloadActivity", 
						"", "com.zentevio.mobile"));
		
		// These three outside contact screens sit in com.zentevio.mobile.contact, not in this
		// module's com.zentevio.mobile.crm.contact. The full names keep them apart from
		// ContactActivity and its add and modify screens above.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx("com.zentevio.mobile.contact.activity.local.ContactListActivity", 
						"com.zentevio.mobile.contact.activity.local.ContactListActivity", "", "com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx("com.zentevio.mobile.contact.activity.local.CardInfoActivity", 
						"com.zentevio.mobile.contact.activity.local.CardInfoActivity", "", "com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx("com.zentevio.mobile.contact.activity.local.DeptListActivity", 
						"com.zentevio.mobile.contact.activity.local.DeptListActivity", "", "com.zentevio.mobile"));

		
		// GcdSelectorActivity is in the same gcd2 package as the LocalSelectorActivity entry at
		// the start of this block, but it is registered on its own here.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx("com.zentevio.mobile.gcd2.activity.GcdSelectorActivity", 
						"com.zentevio.mobile.gcd2.activity.GcdSelectorActivity", "", "com.zentevio.mobile"));
		
		// If a string like this one is mistyped, the entry is still added under a name that
		// matches no class. Nothing in init detects the mismatch.
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx("com.zentevio.mobile.wb2.writemail.WriteMailActivity", 
						"com.zentevio.mobile.wb2.writemail.WriteMailActivity", "", "com.zentevio.mobile"));
		
		//打开工作
		GprocRoster.getInstance().addGprocCtx(
				new GprocCtx("com.zentevio.mobile.bpm.activity.BpmOpenWorksActivity", 
						"com.zentevio.mobile.bpm.activity.BpmOpenWorksActivity", "", "com.zentevio.mobile"));
	}
}
