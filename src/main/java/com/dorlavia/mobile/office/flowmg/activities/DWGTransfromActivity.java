/*
 * Collects DWG conversion options on one screen and returns them to the caller as one
 * comma-separated string. The screen has three collapsible option groups, popup lists for area,
 * render style, paper orientation and fixed paper size, three paper radios kept mutually exclusive
 * by hand, and fields for DPI and custom width and height. onCreate reads the asb extra, fills the
 * label arrays and size table, then binds the bars, groups and views. The order matters because
 * initViews shows labels read from the arrays. On confirm, validateParams checks the numbers, and
 * the built string is returned with asb through setResult.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.utils.PopupUtils;

import java.util.ArrayList;
import java.util.List;

public class DWGTransfromActivity extends HoloBaseActivity implements View.OnClickListener {
    private LinearLayout ll_dwg_text_option_group, ll_dwg_text_option_child, ll_dwg_transform_option_group;
    private LinearLayout ll_dwg_transform_option_child, ll_dwg_paper_option_group, ll_dwg_paper_option_child;
    private ImageView iv_dwg_text_option_set, iv_dwg_transform_option_set, iv_dwg_paper_option_set;

    private TextView tv_transform_area, tv_transform_style, tv_transorm_paper_style, tv_paper_size_style;

    private CheckBox cb_embedded_tft, cb_shx_geometric, cb_tft_geometric, cb_simple_geometric;
    private EditText tv_transform_dpi, tv_paper_height, et_paper_width;
    private RadioButton cb_adapter_size, cb_fix_paper;
    private RadioButton cb_specify_paper;
    /**
     * The label arrays are static, so they are shared by every instance and are refilled from
     * resources in each onCreate. A popup position is used directly as an index into them.
     */
    private static final String[] transformAreas = new String[3];
    private static final String[] transformStyles = new String[3];
    private static final String[] transformPaperStyles = new String[2];
    private static final String[] paperFixStyles = new String[10];
    /**
     * These selection indexes start at 0 so the first label is shown at first. The area and style
     * indexes are also written into the result as numbers.
     */
    private int currentTransformArea = 0;
    private int currentTransformStyle = 0;
    private int currentTransformPaperStyle = 0;
    private int currentFixPaper = 0;

    /**
     * Holds the three paper radios so dealWithRadios can keep exactly one of them checked.
     */
    private List<RadioButton> paperOptionRadios = new ArrayList<>();
    /**
     * The asb value is read from the launching intent and handed back unchanged in the result.
     */
    private String asb;
    /**
     * Holds width and height pairs matched to paperFixStyles by index, with ten entries for ten
     * labels. For example, index 0 gives 1189 and 841.
     */
    private List<Integer[]> fixSizeParams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dwg_transform);
        asb = getIntent().getStringExtra("asb");
        // This must run before initViews, which reads transformAreas, transformStyles,
        // transformPaperStyles and paperFixStyles to set the starting labels.
        initLocalData();
        initBars();
        initGroups();
        initViews();

    }

    private void initLocalData() {
        transformAreas[0] = getString(R.string.tv_dwg_transform_option_1);
        transformAreas[1] = getString(R.string.tv_dwg_transform_option_2);
        transformAreas[2] = getString(R.string.tv_dwg_transform_option_3);
        transformStyles[0] = getString(R.string.tv_dwg_transform_option_4);
        transformStyles[1] = getString(R.string.tv_dwg_transform_option_5);
        transformStyles[2] = getString(R.string.tv_dwg_transform_option_6);
        transformPaperStyles[0] = getString(R.string.tv_dwg_transform_option_7);
        transformPaperStyles[1] = getString(R.string.tv_dwg_transform_option_8);
        paperFixStyles[0] = getString(R.string.tv_dwg_transform_option_9);
        paperFixStyles[1] = getString(R.string.tv_dwg_transform_option_10);
        paperFixStyles[2] = getString(R.string.tv_dwg_transform_option_11);
        paperFixStyles[3] = getString(R.string.tv_dwg_transform_option_12);
        paperFixStyles[4] = getString(R.string.tv_dwg_transform_option_13);
        paperFixStyles[5] = getString(R.string.tv_dwg_transform_option_14);
        paperFixStyles[6] = getString(R.string.tv_dwg_transform_option_15);
        paperFixStyles[7] = getString(R.string.tv_dwg_transform_option_16);
        paperFixStyles[8] = getString(R.string.tv_dwg_transform_option_17);
        paperFixStyles[9] = getString(R.string.tv_dwg_transform_option_18);
        // The order of these pairs must stay the same as the order of the paperFixStyles labels,
        // because currentFixPaper indexes both. In each pair the larger number comes first.
        fixSizeParams.add(new Integer[]{1189, 841});
        fixSizeParams.add(new Integer[]{841, 594});
        fixSizeParams.add(new Integer[]{594, 420});
        fixSizeParams.add(new Integer[]{420, 297});
        fixSizeParams.add(new Integer[]{297, 210});
        fixSizeParams.add(new Integer[]{1414, 1000});
        fixSizeParams.add(new Integer[]{1000, 707});
        fixSizeParams.add(new Integer[]{707, 500});
        fixSizeParams.add(new Integer[]{500, 353});
        fixSizeParams.add(new Integer[]{353, 250});
    }

    /**
     * Each group header is clickable, and onClick passes its child layout and arrow icon to
     * dealChildStatu.
     */
    private void initGroups() {
        ll_dwg_text_option_group = (LinearLayout) findViewById(R.id.ll_dwg_text_option_group);
        ll_dwg_text_option_group.setOnClickListener(this);
        iv_dwg_text_option_set = (ImageView) findViewById(R.id.iv_dwg_text_option_set);
        ll_dwg_text_option_child = (LinearLayout) findViewById(R.id.ll_dwg_text_option_child);
        ll_dwg_transform_option_group = (LinearLayout) findViewById(R.id.ll_dwg_transform_option_group);
        ll_dwg_transform_option_group.setOnClickListener(this);
        iv_dwg_transform_option_set = (ImageView) findViewById(R.id.iv_dwg_transform_option_set);
        ll_dwg_transform_option_child = (LinearLayout) findViewById(R.id.ll_dwg_transform_option_child);
        ll_dwg_paper_option_group = (LinearLayout) findViewById(R.id.ll_dwg_paper_option_group);
        ll_dwg_paper_option_group.setOnClickListener(this);
        iv_dwg_paper_option_set = (ImageView) findViewById(R.id.iv_dwg_paper_option_set);
        ll_dwg_paper_option_child = (LinearLayout) findViewById(R.id.ll_dwg_paper_option_child);
    }

    private void initViews() {
        cb_embedded_tft = (CheckBox) findViewById(R.id.cb_embedded_tft);
        cb_embedded_tft.setOnClickListener(this);
        cb_shx_geometric = (CheckBox) findViewById(R.id.cb_shx_geometric);
        cb_shx_geometric.setOnClickListener(this);
        cb_tft_geometric = (CheckBox) findViewById(R.id.cb_tft_geometric);
        cb_tft_geometric.setOnClickListener(this);
        cb_simple_geometric = (CheckBox) findViewById(R.id.cb_simple_geometric);
        cb_simple_geometric.setOnClickListener(this);
        tv_transform_dpi = (EditText) findViewById(R.id.tv_transform_dpi);
        tv_transform_area = (TextView) findViewById(R.id.tv_transform_area);
        tv_transform_area.setText(transformAreas[currentTransformArea]);
        tv_transform_area.setOnClickListener(this);
        tv_transform_style = (TextView) findViewById(R.id.tv_transform_style);
        tv_transform_style.setText(transformStyles[currentTransformStyle]);
        tv_transform_style.setOnClickListener(this);
        tv_transorm_paper_style = (TextView) findViewById(R.id.tv_transorm_paper_style);
        tv_transorm_paper_style.setText(transformPaperStyles[currentTransformPaperStyle]);
        tv_transorm_paper_style.setOnClickListener(this);
        cb_adapter_size = (RadioButton) findViewById(R.id.cb_adapter_size);
        cb_adapter_size.setOnClickListener(this);
        cb_fix_paper = (RadioButton) findViewById(R.id.cb_fix_paper);
        cb_fix_paper.setOnClickListener(this);
        tv_paper_size_style = (TextView) findViewById(R.id.tv_paper_size_style);
        tv_paper_size_style.setText(paperFixStyles[currentFixPaper]);
        tv_paper_size_style.setOnClickListener(this);
        cb_specify_paper = (RadioButton) findViewById(R.id.cb_specify_paper);
        cb_specify_paper.setOnClickListener(this);

        et_paper_width = (EditText) findViewById(R.id.et_paper_width);
        tv_paper_height = (EditText) findViewById(R.id.tv_paper_height);

        // dealWithRadios identifies a radio by its text, not by its position in this list.
        paperOptionRadios.add(cb_adapter_size);
        paperOptionRadios.add(cb_fix_paper);
        paperOptionRadios.add(cb_specify_paper);
    }

    private void initBars() {
        TextView iv_back = (TextView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.msg_flow_detail_receive_dwg_trans_title));
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(this);
    }

    /**
     * Flips the child's visibility. Hiding it sets the up arrow, and showing it sets the down
     * arrow, so the icon follows the current state.
     */
    private void dealChildStatu(LinearLayout child, ImageView v) {
        if (child.getVisibility() == View.VISIBLE) {
            child.setVisibility(View.GONE);
            v.setBackgroundResource(R.drawable.ic_arrow_up);
        } else {
            child.setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.drawable.ic_arrow_down);
        }
    }

    /**
     * Returns true only if the DPI is between 1 and 1000 and, when the specify-paper radio is
     * checked, the width and height are each between 1 and 10000. Otherwise it toasts the message
     * for the first rule that fails. Empty or non-numeric text leaves the parsed value at -1,
     * which then fails the range check. For example, DPI "0" or "abc" is rejected and "300"
     * passes.
     */
    private boolean validateParams() {
        boolean vaild = false;
        String tranDpi = tv_transform_dpi.getText().toString();
        int dpi = -1;
        try {
            dpi = Integer.parseInt(tranDpi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dpi < 1 || dpi > 1000) {
            Toast.makeText(mContext, getString(R.string.msg_dwg_config_et_dpi_error), Toast.LENGTH_SHORT).show();
        } else {
            if (cb_specify_paper.isChecked()) {
                String pWidth = et_paper_width.getText().toString();
                String pHeight = tv_paper_height.getText().toString();
                // If the width parses but the height does not, ph stays -1 and the combined
                // width/height message is shown.
                int pw = -1, ph = -1;
                try {
                    pw = Integer.parseInt(pWidth);
                    ph = Integer.parseInt(pHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pw < 1 || ph < 1) {
                    Toast.makeText(mContext, getString(R.string.msg_dwg_config_et_width_height_error), Toast.LENGTH_SHORT).show();
                } else if (pw > 10000) {
                    Toast.makeText(mContext, getString(R.string.msg_dwg_config_et_width_error), Toast.LENGTH_SHORT).show();
                } else if (ph > 10000) {
                    Toast.makeText(mContext, getString(R.string.msg_dwg_config_et_height_error), Toast.LENGTH_SHORT).show();
                } else {
                    vaild = true;
                }
            } else {
                vaild = true;
            }
        }
        return vaild;
    }

    /**
     * The popups are kept in fields because each item listener dismisses the window that
     * showSquarePopWindowList returned. The listener reads the field when an item is clicked,
     * which is after the assignment has finished.
     */
    PopupWindow transFormAreaWindow, transFormStyleWindow, transFormPapertyleWindow, fixPapertyleWindow;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_dwg_text_option_group:
                dealChildStatu(ll_dwg_text_option_child, iv_dwg_text_option_set);
                break;
            case R.id.ll_dwg_transform_option_group:
                dealChildStatu(ll_dwg_transform_option_child, iv_dwg_transform_option_set);
                break;
            case R.id.tv_transform_area:
                // The current index is passed in so the popup can mark the present choice. Picking
                // an item stores its position, updates the label and dismisses the window.
                transFormAreaWindow = PopupUtils.showSquarePopWindowList(mContext, transformAreas, tv_transform_area, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        currentTransformArea = position;
                        tv_transform_area.setText(transformAreas[currentTransformArea]);
                        if (transFormAreaWindow != null && transFormAreaWindow.isShowing()) {
                            transFormAreaWindow.dismiss();
                        }
                    }
                }, currentTransformArea);
                break;
            case R.id.tv_transform_style:
                transFormStyleWindow = PopupUtils.showSquarePopWindowList(mContext, transformStyles, tv_transform_style, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        currentTransformStyle = position;
                        tv_transform_style.setText(transformStyles[currentTransformStyle]);
                        if (transFormStyleWindow != null && transFormStyleWindow.isShowing()) {
                            transFormStyleWindow.dismiss();
                        }
                    }
                }, currentTransformStyle);
                break;
            case R.id.tv_transorm_paper_style:
                transFormPapertyleWindow = PopupUtils.showSquarePopWindowList(mContext, transformPaperStyles, tv_transorm_paper_style, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        currentTransformPaperStyle = position;
                        tv_transorm_paper_style.setText(transformPaperStyles[currentTransformPaperStyle]);
                        if (transFormPapertyleWindow != null && transFormPapertyleWindow.isShowing()) {
                            transFormPapertyleWindow.dismiss();
                        }
                    }
                }, currentTransformPaperStyle);
                break;
            case R.id.ll_dwg_paper_option_group:
                dealChildStatu(ll_dwg_paper_option_child, iv_dwg_paper_option_set);
                break;
            // All three radios call dealWithRadios so that checking one clears the other two.
            case R.id.cb_adapter_size:
                dealWithRadios(cb_adapter_size);
                break;
            case R.id.cb_fix_paper:
                dealWithRadios(cb_fix_paper);
                break;
            case R.id.tv_paper_size_style:
                fixPapertyleWindow = PopupUtils.showSquarePopWindowList(mContext, paperFixStyles, tv_paper_size_style, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        currentFixPaper = position;
                        tv_paper_size_style.setText(paperFixStyles[currentFixPaper]);
                        if (fixPapertyleWindow != null && fixPapertyleWindow.isShowing()) {
                            fixPapertyleWindow.dismiss();
                        }
                    }
                }, currentFixPaper);
                break;
            case R.id.cb_specify_paper:
                dealWithRadios(cb_specify_paper);
                break;
            case R.id.tv_confirm:
                // The string is built only after validation, in this fixed field order: four 1/0
                // flags, DPI, area index, style index, then paper mode, first dimension and second
                // dimension. That gives ten fields when one paper radio is checked.
                if (validateParams()) {
                    StringBuffer dwgParams = new StringBuffer();
                    //嵌入式TFT字库
                    if (cb_embedded_tft.isChecked()) {
                        dwgParams.append("1");
                    } else {
                        dwgParams.append("0");
                    }
                    dwgParams.append(",");
                    //改用SHX图形结构
                    if (cb_shx_geometric.isChecked()) {
                        dwgParams.append("1");
                    } else {
                        dwgParams.append("0");
                    }
                    dwgParams.append(",");
                    //使用TFT字库
                    if (cb_tft_geometric.isChecked()) {
                        dwgParams.append("1");
                    } else {
                        dwgParams.append("0");
                    }
                    dwgParams.append(",");
                    //简化DWG图形
                    if (cb_simple_geometric.isChecked()) {
                        dwgParams.append("1");
                    } else {
                        dwgParams.append("0");
                    }
                    dwgParams.append(",");
                    //转换精度
                    dwgParams.append(tv_transform_dpi.getText().toString());
                    dwgParams.append(",");
                    //转换范围
                    dwgParams.append(String.valueOf(currentTransformArea));
                    dwgParams.append(",");
                    //渲染质量
                    dwgParams.append(String.valueOf(currentTransformStyle));
                    dwgParams.append(",");
                    //自适应图幅
                    if (cb_adapter_size.isChecked()) {
                        dwgParams.append("1");
                        dwgParams.append(",0,0");
                    }
                    //固定图幅
                    if (cb_fix_paper.isChecked()) {
                        // The fixed-size entry is taken from the currently chosen popup index.
                        // With index 2 the pair is 594 and 420, so orientation 0 writes
                        // "0,594,420" and any other orientation writes "0,420,594".
                        Integer[] fm = fixSizeParams.get(currentFixPaper);
                        int pw = fm[0];
                        int ph = fm[1];
                        if (currentTransformPaperStyle == 0) {
                            dwgParams.append("0");
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw > ph ? pw : ph)));
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw < ph ? pw : ph)));
                        } else {
                            dwgParams.append("0");
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw < ph ? pw : ph)));
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw > ph ? pw : ph)));
                        }
                    }
                    //指定宽高
                    if (cb_specify_paper.isChecked()) {
                        // Both values passed validation just before this, so they parse here. The
                        // trim changes nothing for text that already parsed without it.
                        int pw = 0, ph = 0;
                        try {
                            pw = Integer.parseInt(et_paper_width.getText().toString().trim());
                            ph = Integer.parseInt(tv_paper_height.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Uses the same rule as the fixed sizes. Orientation 0 puts the larger
                        // dimension first, otherwise the smaller one. For example, 300 and 500
                        // become "0,500,300" or "0,300,500".
                        if (currentTransformPaperStyle == 0) {
                            dwgParams.append("0");
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw > ph ? pw : ph)));
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw < ph ? pw : ph)));
                        } else {
                            dwgParams.append("0");
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw < ph ? pw : ph)));
                            dwgParams.append(",");
                            dwgParams.append(String.valueOf((pw > ph ? pw : ph)));
                        }
                    }
                    // The result carries dwgParams and asb, and it is set before closing so the
                    // caller receives it with RESULT_OK.
                    Intent mIntent = new Intent();
                    mIntent.putExtra("dwgParams", dwgParams.toString());
                    mIntent.putExtra("asb", asb);
                    setResult(RESULT_OK, mIntent);
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks every radio whose text matches rb's text, ignoring case, and unchecks the rest. This
     * clears the previous choice.
     */
    private void dealWithRadios(RadioButton rb) {
        for (int i = 0; i < paperOptionRadios.size(); i++) {
            if (paperOptionRadios.get(i).getText().toString().equalsIgnoreCase(rb.getText().toString())) {
                paperOptionRadios.get(i).setChecked(true);
            } else {
                paperOptionRadios.get(i).setChecked(false);
            }
        }
    }
}
