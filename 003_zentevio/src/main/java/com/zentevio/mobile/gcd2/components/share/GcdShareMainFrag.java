/*
 * Main fragment of the share tab. It sets the SHARE kind and title, builds the header from its
 * layout and places a GcdFileListFrag in the list container, passing that kind as an argument. As
 * the edit-options listener, it passes each button action and selection query to the current list
 * fragment. Entering edit mode swaps the header buttons, prepares the list, hides the main footer
 * and adds the GcdShareEditOptFrag under its tag. Exiting reverses these steps and removes that
 * fragment by the same tag.
 */
package com.zentevio.mobile.gcd2.components.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.BaseGcdMainFragment;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.List;
import java.util.Set;

public class GcdShareMainFrag extends BaseGcdMainFragment implements GcdShareEditOptFrag.onEditOptSelectedListener {
    public static final String TAG = GcdShareMainFrag.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Kind and title are set here because initComponents, called from onCreateView, reads
        // both.
        kind = GcdConstants.FileKind.SHARE;
        title = getString(R.string.gcd2TitleShare);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in the field because initComponents inflates the layout through it.
        this.inflater = inflater;
        return initComponents();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * @see GcdShareEditOptFrag.onEditOptSelectedListener#refuseSharedFiles()
     */
    @Override
    public void refuseSharedFiles() {
        // The footer's refuse button maps to the list fragment's unshare action.
        this.getCurrentFileListFrag().doUnshareFiles();
    }

    /**
     * @see GcdShareEditOptFrag.onEditOptSelectedListener#downloadFiles()
     */
    @Override
    public void downloadFiles() {
        this.getCurrentFileListFrag().doDownloadFiles();
    }

    /**
     * @see GcdShareEditOptFrag.onEditOptSelectedListener#deleteFiles()
     */
    @Override
    public void deleteFiles() {
        this.getCurrentFileListFrag().doDeleteFiles();
    }

    /**
     * @see GcdShareEditOptFrag.onEditOptSelectedListener#getSelectedFileIdList()
     */
    @Override
    public List<Long> getSelectedFileIdList() {
        return this.getCurrentFileListFrag().getSelectedFileIdList();
    }

    /**
     * @see GcdShareEditOptFrag.onEditOptSelectedListener#getSelectedFiles()
     */
    @Override
    public Set<File> getSelectedFiles() {
        return this.getCurrentFileListFrag().getSelectedFiles();
    }

    /**
     * @see com.zentevio.mobile.gcd2.BaseGcdMainFragment#getCurrentFileListFrag()
     */
    @Override
    public GcdFileListFrag getCurrentFileListFrag() {
        return super.getCurrentFileListFrag();
    }

    /**
     * @see com.zentevio.mobile.gcd2.BaseGcdMainFragment#enterEditMode()
     */
    @Override
    protected void enterEditMode() {
        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        isEditMode = true;
        toggleReturnBtn();
        // At the top level, the list is filtered through filterUnHandledShare and the list
        // fragment's own enterEditMode is not called; inside a folder it is.
        if (getCurrentFileListFrag().getCurrentFolder() == null) { // 过滤

            getCurrentFileListFrag().filterUnHandledShare();

        } else {

            this.getCurrentFileListFrag().enterEditMode();
        }
        ((OsMainActivity) getLocalActivity()).hideMainFooter();

        // The footer is added with its TAG so exitEditMode can find and remove it. Its onCreate
        // then finds this fragment as its parent and uses it as the listener.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.gcd2Footer, new GcdShareEditOptFrag(), GcdShareEditOptFrag.TAG);
        ft.commit();
    }

    /**
     * @see com.zentevio.mobile.gcd2.BaseGcdMainFragment#exitEditMode()
     */
    @Override
    protected void exitEditMode() {
        cancelButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        isEditMode = false;
        toggleReturnBtn();
        this.getCurrentFileListFrag().exitEditMode();

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the removal go ahead even if the fragment state has already
        // been saved.
        ft.remove(getChildFragmentManager().findFragmentByTag(GcdShareEditOptFrag.TAG));
        ft.commitAllowingStateLoss();

        ((OsMainActivity) getLocalActivity()).showMainFooter();
    }

    private View initComponents() {
        // The layout is inflated with no parent view and is returned as this fragment's view.
        FrameLayout parentLayout = (FrameLayout) inflater.inflate(R.layout.l_gcd2_share, null);

        retView = parentLayout.findViewById(R.id.gcd2ComponentHeaderRtn);
        headTitle = (TextView) parentLayout.findViewById(R.id.gcd2ComponentHeaderTitle);
        titleArrow = (ImageView) parentLayout.findViewById(R.id.gcd2ComponentHeaderArrow);
        cancelButton = (Button) parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnCancel);
        transferButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnTransfer);
        editButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnEdit);

        // Each header view is null-checked, so a layout without one of them still builds. The
        // return view starts hidden.
        if (retView != null) {
            retView.setVisibility(View.GONE);
            // This fragment itself receives the header clicks.
            retView.setOnClickListener(this);
        }

        if (headTitle != null) {
            headTitle.setText(title);
            headTitle.setOnClickListener(this);
        }

        if (titleArrow != null) {
            titleArrow.setVisibility(View.VISIBLE);
            titleArrow.setOnClickListener(this);
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        if (transferButton != null) {
            // The transfer button is always hidden on the share screen.
            transferButton.setVisibility(View.GONE);
        }

        if (editButton != null) {
            editButton.setOnClickListener(this);
        }

        // add file fragment
        Fragment fileFrag = new GcdFileListFrag();
        Bundle bundle = new Bundle();
        // The list fragment gets this fragment's kind, SHARE, through this argument.
        bundle.putInt("kind", kind);
        // The list fragment reads the SHARE kind from this argument.
        fileFrag.setArguments(bundle);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Replacing instead of adding means only one list fragment sits in the container, under
        // GcdFileListFrag.TAG.
        ft.replace(R.id.gcd2FileListFrag, fileFrag, GcdFileListFrag.TAG);
        ft.commit();

        return parentLayout;
    }
}
