/*
 * Footer fragment for the share screen's edit mode, holding refuse, download and delete buttons
 * that forward to a listener. The listener is the host activity if it implements the interface,
 * otherwise the parent fragment cast in onCreate. When the view is created, the buttons are
 * inflated, download is enabled or disabled from the current selection, clicks are wired and
 * refuse/delete visibility follows whether the list is at top level. Callers keep the footer in
 * sync afterwards through doSelectedRefresh and doFileListRefresh.
 */
package com.zentevio.mobile.gcd2.components.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.domain.File;

import java.util.List;
import java.util.Set;

public class GcdShareEditOptFrag extends BaseFragment {
    public static final String TAG = GcdShareEditOptFrag.class.getSimpleName();
    /**
     * This must be set by onAttach or onCreate before onCreateView, because initComponents asks it
     * for the current selection.
     */
    protected onEditOptSelectedListener parentContainer = null;

    private LinearLayout layout = null;

    private Button refuseBtn = null;
    private Button downloadBtn = null;
    private Button deleteBtn = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements the listener is taken. Otherwise the field stays null
        // and onCreate falls back to the parent fragment.
        if (activity instanceof onEditOptSelectedListener) {
            try {
                parentContainer = (onEditOptSelectedListener) activity;
            } catch (ClassCastException e) {
                Log.e(getLogTag(), activity.toString() + " must implement onEditOptSelectedListener");
                throw new ClassCastException(activity.toString() + " must implement onEditOptSelectedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent fragment that does not implement the listener makes the cast fail: the message
        // is logged and a ClassCastException is thrown from onCreate.
        if (parentContainer == null && getParentFragment() != null) {
            try {
                parentContainer = (onEditOptSelectedListener) getParentFragment();
            } catch (ClassCastException e) {
                Log.e(getLogTag(), getParentFragment().toString() + " must implement onEditOptSelectedListener");
                throw new ClassCastException(getParentFragment().toString() + " must implement onEditOptSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initComponents must run first, because configEvent and refresh both use the buttons it
        // looks up.
        View v = initComponents(inflater);
        configEvent();
        // refresh reads the current folder from the enclosing GcdShareMainFrag, if there is one.
        refresh();

        return v;
    }


    /**
     * 根据 list中 选中的文件进行判断
     */
    public void doSelectedRefresh(List<Long> selectedFileIdList, Set<File> selectedFiles) {
        // Download starts enabled and is switched off as soon as any selected item is a normal
        // directory. For example, two files and one folder disable it, and an empty selection
        // leaves it enabled.
        downloadBtn.setEnabled(true);
        for (File file : selectedFiles) {
            if (File.NORMAL_DIRECTORY == file.getType().byteValue()) {
                downloadBtn.setEnabled(false);
                break;
            }
        }
    }

    public void doFileListRefresh(File folder) {
        // A null folder means the top-level list, where refuse is offered and delete is hidden.
        // Inside a folder it is the other way round.
        if (folder == null) { // 外部列表
            refuseBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.GONE);
        } else {
            refuseBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
        }
    }

    private View initComponents(LayoutInflater inflater) {
        // Inflated with no parent view; the fragment returns this layout as its view.
        layout = (LinearLayout) inflater.inflate(R.layout.l_gcd2_share_edit_option, null);

        refuseBtn = (Button) layout.findViewById(R.id.gcd2ShareBtnRefuse);
        downloadBtn = (Button) layout.findViewById(R.id.gcd2ShareBtnDownLoad);
        deleteBtn = (Button) layout.findViewById(R.id.gcd2ShareBtnDelete);

        // 初始化的状态
        doSelectedRefresh(parentContainer.getSelectedFileIdList(), parentContainer.getSelectedFiles());

        return layout;
    }

    // 添加事件
    private void configEvent() {
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentContainer.refuseSharedFiles();
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentContainer.downloadFiles();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentContainer.deleteFiles();
            }
        });

    }

    private void refresh() {
        // Whichever of the listener and the parent fragment is a GcdShareMainFrag supplies the
        // current folder. If neither is, the refuse and delete buttons keep the layout's defaults.
        Object mainFrag = parentContainer instanceof GcdShareMainFrag ? parentContainer : getParentFragment();
        if (mainFrag instanceof GcdShareMainFrag) {
            doFileListRefresh(((GcdShareMainFrag) mainFrag).getCurrentFileListFrag().getCurrentFolder());
        }
    }

    /**
     * The host supplies the three button actions and the current selection, both as file ids and
     * as File objects.
     */
    public interface onEditOptSelectedListener {
        void refuseSharedFiles();
        void downloadFiles();
        void deleteFiles();
        List<Long> getSelectedFileIdList();
        Set<File> getSelectedFiles();
    }
}
