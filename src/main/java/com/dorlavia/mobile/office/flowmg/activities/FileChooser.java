/*
 * Lets the user walk external storage and pick any number of files, then hands their paths back to
 * the caller as the result. An optional "filterFileExtension" list from the starting intent
 * becomes a FileFilter that fill applies to every listing; folders always pass it. selectedFiles
 * outlives each fill, so picks survive moving between folders, and isFileChecked restores their
 * marks when a folder is shown again. Pressing bt_edit ends the screen with RESULT_OK and the list
 * under "fileSelected".
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.FileArrayAdapter;
import com.dorlavia.mobile.office.flowmg.model.Option;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class FileChooser extends HoloBaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Absolute paths of picked files, in picking order; they are compared without regard to case.
     */
    private List<String> selectedFiles = new ArrayList<>();
    private ListView lv_files;

    private File currentDir;
    private FileArrayAdapter adapter;

    private FileFilter fileFilter;

    /**
     * Patterns as sent by the caller, each matched against the file's extension including its dot,
     * such as ".pdf".
     */
    private ArrayList<String> extensions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_file_chooser);
        initBar();
        lv_files = (ListView) findViewById(R.id.lv_files);
        lv_files.setOnItemClickListener(this);

        Bundle extras = getIntent().getExtras();
        if ((extras != null) && ((extras.getStringArrayList("filterFileExtension")) != null)) {
            this.extensions = extras.getStringArrayList("filterFileExtension");
            // Built only when the extra is present; with no filter, fill lists everything.
            this.fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // directories are always shown, files only when their extension matches
                    boolean accepted = true;
                    if (!pathname.isDirectory()) {
                        accepted = false;
                        if (pathname.getName().contains(".")) {
                            // extraName keeps the dot, so "notes.backup.txt" gives ".txt". Files
                            // with no dot are never accepted.
                            String extraName = pathname.getName().substring(
                                    pathname.getName().lastIndexOf("."));
                            for (String s : extensions) {
                                try {
                                    // Pattern forms: ".*" accepts all; ".pd*" becomes \.pd.* and
                                    // matches ".pdf"; ".*df" becomes \..*df; ".*d*" becomes
                                    // \..+d.+, which needs at least one character on each side of
                                    // "d", so ".pdf" matches but ".df" does not. Unlike the plain
                                    // compare below, these regex matches are case-sensitive.
                                    if (s.contains("*")) {
                                        if (s.equalsIgnoreCase(extraName) || s.equalsIgnoreCase(".*")) {
                                            return true;
                                        }
                                        if (!s.startsWith(".*") && s.endsWith("*")) {

                                            String reg = "\\." + s.substring(s.indexOf(".") + 1, s.indexOf("*")) + ".*";
                                            if (Pattern.matches(reg, extraName)) {
                                                return true;
                                            }
                                        }
                                        if (s.startsWith(".*") && !s.endsWith("*")) {
                                            String reg = "\\..*" + s.substring(s.indexOf("*") + 1, s.length());
                                            if (Pattern.matches(reg, extraName)) {
                                                return true;
                                            }
                                        }
                                        if (s.startsWith(".*") && s.endsWith("*")) {
                                            String reg = "\\..+" + s.substring(s.indexOf("*") + 1, s.lastIndexOf("*")) + ".+";
                                            if (Pattern.matches(reg, extraName)) {
                                                return true;
                                            }
                                        }
                                    } else {
                                        if (extraName.equalsIgnoreCase(s)) {
                                            return true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // A pattern that throws, such as one whose text breaks the
                                    // regex, is logged and skipped, and the next pattern is tried.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return accepted;
                }
            };

        }

        // Without mounted external storage there is nothing to browse, so the screen closes with a
        // toast.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            currentDir = Environment.getExternalStorageDirectory();
            fill(currentDir);
        } else {
            Toast.makeText(mContext, getString(R.string.sd), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.file_chooser_title));
        TextView iv_back = (TextView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        // The bar's edit button is reused as the "completed" button that returns the picks.
        Button bt_edit = (Button) findViewById(R.id.bt_edit);
        bt_edit.setOnClickListener(this);
        bt_edit.setText(getString(R.string.tv_completed));
        bt_edit.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same layout as the listing: visible folders sorted first, then visible files, both
     * in Option's natural order. A ".." entry goes on top unless the folder is named sdcard or is
     * the root. Files already in selectedFiles are built with the extra true argument.
     */
    private void fill(File f) {
        File[] dirs = null;
        if (this.fileFilter != null) {
            dirs = f.listFiles(this.fileFilter);
        } else {
            dirs = f.listFiles();
        }
        // listFiles gives null for a folder that cannot be read: the user is told so, rather than
        // the folder passing for an empty one.
        if (dirs == null) {
            Toast.makeText(mContext, getString(R.string.msg_folder_unreadable), Toast.LENGTH_SHORT).show();
        }
        this.setTitle(getString(R.string.currentDir) + ": " + f.getName());
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();
        try {
            // With dirs null the loop throws, and the catch below leaves the lists empty, so the
            // toast above is followed by a list holding at most the ".." entry.
            for (File ff : dirs) {
                if (ff.isDirectory() && !ff.isHidden())
                    dir.add(new Option(ff.getName(),
                            getString(R.string.folder), ff.getAbsolutePath(),
                            true, false));
                else {
                    if (!ff.isHidden()) {
                        if (isFileChecked(ff.getAbsolutePath())) {
                            fls.add(new Option(ff.getName(), getString(R.string.fileSize) + ": "
                                    + StringUtils.calculateFileSize(ff.length()), ff
                                    .getAbsolutePath(), false, false, true));
                        } else {
                            fls.add(new Option(ff.getName(), getString(R.string.fileSize) + ": "
                                    + StringUtils.calculateFileSize(ff.length()), ff
                                    .getAbsolutePath(), false, false));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(dir);
        Collections.sort(fls);

        dir.addAll(fls);

        if (!f.getName().equalsIgnoreCase("sdcard")) {
            if (f.getParentFile() != null) {
                dir.add(0, new Option("..", getString(R.string.parentDirectory), f.getParent(), false, true));
            }
        }

        adapter = new FileArrayAdapter(this, R.layout.file_view, dir);
        lv_files.setAdapter(adapter);
    }

    /**
     * Linear, case-insensitive search of selectedFiles; an empty list returns false at once.
     */
    private boolean isFileChecked(String path) {
        boolean checked = false;
        if (selectedFiles == null || selectedFiles.size() == 0) {
            return false;
        } else {
            for (String selectFile : selectedFiles) {
                if (path.equalsIgnoreCase(selectFile)) {
                    checked = true;
                    break;
                }
            }
        }

        return checked;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Option o = adapter.getItem(position);

        CheckBox cb_file = (CheckBox) view.findViewById(R.id.cb_file);
        // The ".." entry toggles its box here and then, falling into the folder branch below,
        // still opens the parent folder.
        if (cb_file != null && !o.isFolder() && o.isParent()) {
            // parent entry click
            if (cb_file.isChecked()) {
                o.setChecked(false);
                cb_file.setChecked(false);

            } else {
                o.setChecked(true);
                cb_file.setChecked(true);
            }
        }
        if (!o.isFolder() && !o.isParent()) {
            // file click
            if (cb_file.isChecked()) {
                o.setChecked(false);
                cb_file.setChecked(false);

                // Matches are gathered first and removed afterwards, because removing from
                // selectedFiles inside its own for-each would throw
                // ConcurrentModificationException. This also clears every duplicate of the path.
                List<String> tempList = new ArrayList<String>();
                for (String f : selectedFiles) {
                    if (f.equalsIgnoreCase(o.getPath())) {
                        tempList.add(f);
                    }
                }
                for (String ts : tempList) {
                    selectedFiles.remove(ts);
                }
            } else {
                // Adding appends without a duplicate check.
                selectedFiles.add(o.getPath());
                o.setChecked(true);
                cb_file.setChecked(true);
            }
        } else {
            // folder click
            currentDir = new File(o.getPath());
            fill(currentDir);
        }

    }

    /**
     * Climbs one folder, or closes when at a folder named sdcard or at the root. Closing this way
     * never calls setResult.
     */
    private void backPrecious() {
        if (!currentDir.getName().equals("sdcard")) {
            if (currentDir.getParentFile() != null) {
                currentDir = currentDir.getParentFile();
                fill(currentDir);
            } else {
                finish();
                overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
        }
    }

    @Override
    public void onBackPressed() {
        backPrecious();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_edit:
                Intent intent = new Intent();
                if (selectedFiles != null && selectedFiles.size() > 0) {
                    // The list is cast to Serializable. With nothing picked, the intent carries no
                    // "fileSelected" extra, but the result is still RESULT_OK.
                    intent.putExtra("fileSelected", (Serializable) selectedFiles);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
                break;
        }
    }
}
