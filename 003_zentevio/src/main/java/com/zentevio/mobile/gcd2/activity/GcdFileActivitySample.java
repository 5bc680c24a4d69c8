/*
 * Sample screen that lists the names of a folder's children and lets the user move between
 * folders. It starts with three placeholder rows and asks FileModel.getSubFiles for a listing with
 * a null parent id. Each successful reply replaces folder and files and rebuilds the rows. Tapping
 * a directory row loads that directory. Back loads the current folder's parent instead of closing
 * the screen.
 */
package com.zentevio.mobile.gcd2.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zentevio.mobile.activity.BaseLocalTopActivity;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileModel;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.util.ZentevioRestapiRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GcdFileActivitySample extends BaseLocalTopActivity {
    private ListView listView;
    private List<String> list;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * The folder last listed, and its children. refresh adds the rows in the same order as files,
     * so a row position indexes into files.
     */
    private File folder;
    private List<File> files;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        init();
        configEvent();
        loadData(null);
    }

    //对UI各对象进行初始化
    private void init() {
        listView = new ListView(this);//实例化列表对象
        list = new ArrayList<String>();//实例化一个数组
        list.add("Item1");
        list.add("Item2");
        list.add("Item3");
        arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list);//ArrayAdapter需要的是一个集合
        listView.setAdapter(arrayAdapter);//必须用它设置

        setContentView(listView);//显示为一个列表
    }

    //设置我们的对象所关联的事件
    private void configEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//OnItemClickListener()是接口

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toast.makeText(
                        GcdFileActivitySample.this,
                        "当前选中的列表项的下标为：" + position, Toast.LENGTH_SHORT)
                        .show();
                // 数据尚未加载时列表中只有占位项
                if (files == null) {
                    return;
                }
                File file = files.get(position);
                // Tapping a row that is not a directory does nothing beyond the toast.
                if (file.getType() == File.NORMAL_DIRECTORY) {
                    Long pid = files.get(position).getId();
                    loadData(pid);
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity. When folder is null or not a
        // directory, back does nothing.
        if (folder != null && folder.getType() == File.NORMAL_DIRECTORY) {
            loadData(folder.getPid());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The block is empty, so every key goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadData(Long pid) {
        FileModel.getInstance().getSubFiles(pid, new GcdHcAsyncTaskPostExe<FileRT>() {
            @Override
            public void success(FileRT data) {
                // Both fields are replaced together before refresh. On a status-code error the
                // reply is only logged and the list keeps its old rows.
                folder = data.file;
                files = data.files;
                refresh();
            }

            @Override
            protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
                Log.e("business erro", ret.getStatus() + "");
                Log.e("business erro", ret.getDescription());
            }
        });
    }

    private void refresh() {
        // The rows are rebuilt from files, which removes the placeholders. notifyDataSetChanged is
        // needed because the adapter holds this same list object.
        list.clear();
        for (File file : files) {
            list.add(file.getName());
        }
        arrayAdapter.notifyDataSetChanged();
    }

}
