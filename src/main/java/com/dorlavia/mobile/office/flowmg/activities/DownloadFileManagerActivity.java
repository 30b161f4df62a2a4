/*
 * Browses the app's download folder and its subfolders as a list, opens files by their extension,
 * and lets the user check and delete entries. onCreate starts at the folder from
 * FileUtils.getDownloadFileFodule, and fill rebuilds the adapter each time currentDir changes,
 * whether through a tapped folder, the ".." entry or the back key. An edit mode, toggled by
 * bt_edit, shows check boxes; the delete buttons, item taps and the back key all read that mode
 * through the adapter. Deleting replaces the adapter with one built from the unchecked entries, so
 * every handler must read the adapter field afresh.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.DownloadAdapter;
import com.dorlavia.mobile.office.flowmg.model.Option;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.CompratorFileByLastModified;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadFileManagerActivity extends HoloBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds the select-all, clear, delete and delete-all buttons; bt_edit's toggle tests its
     * visibility to decide between entering and leaving edit mode.
     */
    private LinearLayout ll_edit_view;
    private Button bt_edit;
    private ListView lv_attachements;

    private DownloadAdapter adapter;

    /**
     * Folder now shown; fill does not set it, so every caller assigns it first, and onBackPressed
     * climbs from it.
     */
    private File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_flow_download_manager);
        initViews();

        currentDir = new File(FileUtils.getDownloadFileFodule());
        fill(currentDir);
    }

    private void initViews() {
        TextView iv_back = (TextView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.tv_flow_download_title));

        lv_attachements = (ListView) findViewById(R.id.lv_attachements);
        lv_attachements.setOnItemClickListener(this);

        ll_edit_view = (LinearLayout) findViewById(R.id.ll_edit_view);
        bt_edit = (Button) findViewById(R.id.bt_edit);
        bt_edit.setVisibility(View.VISIBLE);
        bt_edit.setOnClickListener(this);

        Button bt_choose_all = (Button) findViewById(R.id.bt_choose_all);
        bt_choose_all.setOnClickListener(this);
        Button bt_cancel_all = (Button) findViewById(R.id.bt_cancel_all);
        bt_cancel_all.setOnClickListener(this);
        Button bt_delete = (Button) findViewById(R.id.bt_delete);
        bt_delete.setOnClickListener(this);
        Button bt_delete_all = (Button) findViewById(R.id.bt_delete_all);
        bt_delete_all.setOnClickListener(this);

    }

    /**
     * Lists a folder with visible subfolders first, in Option's natural order, then visible files
     * sorted by CompratorFileByLastModified. A ".." entry goes on top unless the folder is named
     * download (in any case) or has no parent. Hidden entries are skipped in both groups.
     */
    private void fill(File f) {
        // listFiles returns null for an unreadable folder; the loop then throws, and the catch
        // below leaves both lists empty, so only the ".." entry can appear.
        File[] dirs = f.listFiles();
        this.setTitle(getString(R.string.currentDir) + ": " + f.getName());
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();
        try {
            for (File ff : dirs) {
                if (ff.isDirectory() && !ff.isHidden())
                    dir.add(new Option(ff.getName(), getString(R.string.folder), ff.getAbsolutePath(), true, false));
                else {
                    if (!ff.isHidden()) {
                        // The two Option calls differ only in the seventh argument, which follows
                        // FileUtils.isEncryptFile; onItemClick tests the same check again when
                        // opening.
                        if (FileUtils.isEncryptFile(ff)) {
                            fls.add(new Option(ff.getName(), StringUtils.calculateFileSize(ff.length()), ff
                                    .getAbsolutePath(), false, false, false, true, StringUtils
                                    .transfromFileTime(ff.lastModified())));
                        } else {
                            fls.add(new Option(ff.getName(), StringUtils.calculateFileSize(ff.length()), ff
                                    .getAbsolutePath(), false, false, false, false, StringUtils
                                    .transfromFileTime(ff.lastModified())));
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(dir);
        Collections.sort(fls, new CompratorFileByLastModified());
        dir.addAll(fls);
        // The climb stops at a folder named download; onBackPressed tests the same name, but with
        // a case-sensitive equals.
        if (!f.getName().equalsIgnoreCase("download")) {
            if (f.getParentFile() != null) {
                dir.add(0, new Option("..", getString(R.string.parentDirectory), f.getParent(), false, true));
            }
        }

        // Each call builds a fresh adapter over new Option objects for the folder just read.
        adapter = new DownloadAdapter(mContext, R.layout.item_flow_set_download_attachement,
                dir);
        lv_attachements.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        // Toggles edit mode; the button's label flips between edit and cancel to match.
        case R.id.bt_edit:
            if (ll_edit_view.getVisibility() == View.VISIBLE) {
                bt_edit.setText(getString(R.string.edit));
                ll_edit_view.setVisibility(View.GONE);
                adapter.hideCheck();
            } else {
                bt_edit.setText(getString(R.string.cancel));
                ll_edit_view.setVisibility(View.VISIBLE);
                adapter.showCheck();
            }
            break;
        case R.id.bt_choose_all:
            adapter.setAllChecked();
            break;
        case R.id.bt_cancel_all:
            adapter.setCancelAllChecked();
            break;
        case R.id.bt_delete_all:
            // 全部删除：选中所有文件，再走删除选中的确认与删除
            adapter.setAllChecked();
        case R.id.bt_delete:
            // 删除选中的
            boolean deleteFlag = false;
            // The scan only asks whether anything is checked; with nothing checked the user gets a
            // toast and no dialog.
            List<Option> options = adapter.getAllFiles();
            for (Option option : options) {
                if (option.isChecked()) {
                    deleteFlag = true;
                    break;
                }
            }
            if (!deleteFlag) {
                Toast.makeText(mContext, getString(R.string.msg_choose_file_delete), Toast.LENGTH_SHORT).show();
                // Return rather than break; nothing follows the switch, so the effect is the same.
                return;
            } else {

                // 弹出确认删除提示
                AlertUtils.showAlertDialog((FragmentActivity) mContext,
                        getString(R.string.tv_flow_delete_flow_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 删除
                                List<Option> options = adapter.getAllFiles();
                                List<Option> dr = new ArrayList<Option>();
                                for (Option option : options) {
                                    if (option.isChecked()) {
                                        // Checked entries are dropped from the list whatever
                                        // FileUtils.deleteFile does; the folder is not reread from
                                        // disk.
                                        FileUtils.deleteFile(new File(option.getPath()));
                                    } else {

                                        dr.add(option);
                                    }
                                }

                                // Assigning the field inside the call keeps later handlers pointed
                                // at the new adapter. showCheck keeps the screen in edit mode,
                                // matching ll_edit_view, which stays visible.
                                lv_attachements
                                        .setAdapter(adapter = new DownloadAdapter(
                                                mContext, R.layout.item_flow_set_download_attachement,
                                                dr));
                                adapter.showCheck();

                            }
                        });

            }

            break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back first leaves edit mode. Only outside it does back climb one folder, stopping at
        // download or the file-system root and finishing once it cannot climb.
        if (adapter != null && adapter.getEditStatu()) {
            bt_edit.setText(getString(R.string.edit));
            ll_edit_view.setVisibility(View.GONE);
            adapter.hideCheck();
        } else {
            if ((!currentDir.getName().equals("download")) && currentDir.getParentFile() != null) {
                currentDir = currentDir.getParentFile();
                fill(currentDir);
            } else {
                finish();
                overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);

            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 能否支持文件选中功能
        if (adapter != null && adapter.getEditStatu()) {
            // getView is called with the tapped row as the convert view to reach its check box.
            // The Option at the same position is updated alongside, so the delete handler sees the
            // change.
            CheckBox cb_checed = (CheckBox) adapter.getView(position, view, parent).findViewById(
                    R.id.cb_checed);

            if (cb_checed.isChecked()) {
                cb_checed.setChecked(false);
                adapter.getAllFiles().get(position).setChecked(false);
            } else {
                // An entry is only checked when its box is visible; unchecking has no such test.
                if (cb_checed.getVisibility() == View.VISIBLE) {
                    cb_checed.setChecked(true);
                    adapter.getAllFiles().get(position).setChecked(true);
                }
            }

        } else {

            // Outside edit mode, folders and the ".." entry both navigate, since the latter
            // carries the parent path.
            Option o = adapter.getItem(position);
            if (o.isFolder() || o.isParent()) {
                currentDir = new File(o.getPath());
                fill(currentDir);
            } else {
                String extension = o.getName();
                File f = new File(o.getPath());

                // The extension is the text after the last dot, so "report.final.pdf" gives "pdf".
                // A name with no dot gets a toast instead of opening.
                if (!"".equalsIgnoreCase(extension) && extension.contains(".")) {
                    extension = extension.substring(extension.lastIndexOf(".") + 1,
                            extension.length());

                    if (!FileUtils.isEncryptFile(f)) {
                        FileUtils.openFile(mContext, f, extension);
                    } else {
                        FileUtils.openEncryptFile(mContext, f, extension);
                    }

                } else {
                    Toast.makeText(mContext, getString(R.string.msg_flow_download_open_file_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
