/*
 * Builds a tree of company, departments, staff, boxes and cards and shows it in a ListView through
 * a TreeAdapter. onCreateView starts asynchronous ContactModel loads. Each result returns through
 * onFetch, is added to the shared TreeNodeContainer and sets a flag in dataready. The adapter is
 * built once the box, department, staff and company flags are all set. A tapped row's CardFilter
 * goes to the host activity when it implements CardFilter.FireFilter, and tapping an expand arrow
 * plays a rotation that toggles the row when it ends.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.domain.Staff;
import com.zentevio.mobile.contact.domain.gson.BoxesMap;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.domain.gson.Departments;
import com.zentevio.mobile.contact.domain.gson.UserInfos;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.contact.tree.TreeAdapter;
import com.zentevio.mobile.contact.tree.TreeNodeContainer;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxListFragN extends BaseFragment implements OnFetchListener, AdapterView.OnItemClickListener, View.OnClickListener, Animation.AnimationListener {

  public static final String TAG = BoxListFragN.class.getSimpleName();
  private TreeAdapter adapter;
  /**
   * Row of the most recently tapped arrow; onClick sets it and onAnimationEnd reads it.
   */
  private int position;
  private Animation rotate;
  private Animation reverse;
  private ListView lv = null;
  private TreeNodeContainer tnctn;
  private Map<Long, Card> cards;
  private List<Box> boxes;
  private List<Staff> staffs;
  private List<Department> departments;
  /**
   * Flags keyed by result kind: 1 cards, 3 boxes, 5 departments, 4 staff, 9 company. Only 3, 5, 4
   * and 9 gate building the adapter.
   */
  private Map<Integer, Boolean> dataready;
  private String companyStr = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tnctn = new TreeNodeContainer();
    dataready = new HashMap<Integer, Boolean>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = initWidget();// 初始化
    loadData();// 请求数据
    // Both animations keep their end state so the arrow stays turned, and both report to this
    // fragment so that onAnimationEnd can toggle the row.
    rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_counterclockwise);// 旋转动画
    rotate.setFillAfter(true);
    rotate.setAnimationListener(this);
    reverse = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_counterclockwise_reverse);// 逆向旋转
    reverse.setFillAfter(true);
    reverse.setAnimationListener(this);
    return v;
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * @描述 : 初始化视图
   */
  protected View initWidget() {
    RelativeLayout ll = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.l_contact_box_tree, null);
    lv = (ListView) ll.findViewById(R.id.code_list);// 获取存放树状结构的listview
    lv.setOnItemClickListener(this);
    return ll;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CardFilter filter = adapter.getFilter(position);
    // Hosts that do not implement FireFilter receive nothing, so the tap has no effect there.
    if (getActivity() instanceof CardFilter.FireFilter) {
      CardFilter.FireFilter activity = (CardFilter.FireFilter) getActivity();
      activity.fireFilter(filter);
    }
  }

  /**
   * 点击向下的小箭头，箭头翻转
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.ivExEc) {// 点击向下箭头图标
      position = lv.getPositionForView(view);// 索引值描述树状列表中的位置
      // The adapter's isEnabled picks the direction: enabled rows get the forward rotation, other
      // rows get the reverse one.
      if ((((TreeAdapter) lv.getAdapter()).isEnabled(position))) {
        view.startAnimation(rotate);
      } else {
        view.startAnimation(reverse);
      }
    }
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    ((TreeAdapter) lv.getAdapter()).ExpandOrCollapse(position);// 树状列表展开或隐藏
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  private void loadData() {
    // These requests answer through onFetch in any order; staff are requested later, from the
    // department branch.
    ContactModel.getInstance().loadUserInfoList(this, this.getLocalActivity().gapiGetLoginCtx());
    ContactModel.getInstance().loadBoxesMap(this);
    ContactModel.getInstance().loadDepartmentList(this, this.getLocalActivity().gapiGetLoginCtx());
    ContactModel.getInstance().loadCompany(this, this.getLocalActivity().gapiGetLoginCtx());
  }

  @Override
  public void onFetch(int posttype, Object obj) {
    if (posttype == ContactModel.CARD_INFO_LIST) {
      // Flag 1 is recorded but is not part of the readiness check below, so card results do not
      // hold back the tree.
      dataready.put(1, true);
      List<Card> cardLst = ((Cards) obj).getCards();
      for (Card card : cardLst) {
        tnctn.add(card);
      }
    } else if (posttype == ContactModel.BOXES_MAP) {
      dataready.put(3, true);
      boxes = ((BoxesMap) obj).getBoxes();
      for (Box box : boxes) {
        tnctn.add(box);
      }
    } else if (posttype == ContactModel.DEPARTMENT_LIST) {
      dataready.put(5, true);
      departments = ((Departments) obj).getDepartments();
      for (Department dept : departments) {
        tnctn.add(dept);
      }
      // staffs are requested only after the departments have arrived
      ContactModel.getInstance().loadStaffList(this, this.getLocalActivity().gapiGetLoginCtx());
    } else if (posttype == ContactModel.STAFF_LIST) {
      // Staff results are dropped, and the readiness check is skipped, unless departments are
      // already in the container, because staff are sorted together with departments.
      if (dataready.get(5) != null && dataready.get(5) == true) {
        dataready.put(4, true);
        staffs = ((UserInfos) obj).getUserInfos();
        for (Staff staff : staffs) {
          tnctn.add(staff);
        }
        tnctn.sortDepartmentsAndStaffs();
      } else {
        return;
      }
    } else if (posttype == ContactModel.COMPANY) {
      // The flag is set even when the result is null or has no name, so a missing company does not
      // block the tree.
      dataready.put(9, true);
      if (obj != null) {
        Map<String, Object> companys = (Map<String, Object>) obj;
        if (companys.get("company") != null) {
          Map<String, Object> company = (Map<String, Object>) companys.get("company");
          if (company.get("name") != null) {
            companyStr = company.get("name").toString();
            // userId is parsed from its string form, so a number printed as 1024.0 becomes the
            // long 1024.
            BigDecimal bg = new BigDecimal(String.valueOf(company.get("userId")));
            long companyid = bg.longValue();
            tnctn.add(companyStr, companyid);
          }
        }
      }
    }
    // Runs after every handled result, so once all four flags are set, any later result, such as
    // cards, builds a fresh adapter from listRoots.
    if (dataready.get(3) != null && dataready.get(3) == true && dataready.get(5) != null && dataready.get(5) == true && dataready.get(9) != null && dataready.get(9) == true && dataready.get(4) != null && dataready.get(4) == true) {
      adapter = new TreeAdapter(this, this.getLocalActivity().gapiGetLoginCtx(), tnctn.listRoots());
      lv.setAdapter(adapter);
    }

  }

  @Override
  public void ohterErr(int httpCode, Exception e) {
    // Both error callbacks only hide the loading alert and set no flag, so a failed request keeps
    // the tree from being built.
    this.getLocalActivity().gapiHideLoadingAlert(TAG);
  }

  @Override
  public void statusCodeErr(ZentevioRestapiRes ret) {
    this.getLocalActivity().gapiHideLoadingAlert(TAG);
  }

}
