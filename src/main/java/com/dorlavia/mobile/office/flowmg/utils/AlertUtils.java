/*
 * Builds and shows the app's dialogs and overlays: the network error prompt, server address setup,
 * the first-run policy consent, update prompts, confirmation boxes, and read-only detail views for
 * flow task nodes and receive units. The splash-stage dialogs report the user's choice by posting
 * message codes such as DIALOG_DISSMISS, CHECK_SERVER_ARIVABLE, LOGIN and EXIT_APP to a Handler
 * the caller supplies. The general-purpose dialogs instead pass button presses straight to
 * listeners from the caller. Settings chosen in a dialog are written through PrefUtils or the
 * "share" preferences before the caller is notified, and several methods cast the context to
 * Activity and skip showing when that activity is finishing.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.activities.WebActivity;
import com.dorlavia.mobile.office.flowmg.adapter.SpinnerAdapter;
import com.dorlavia.mobile.office.flowmg.fragment.OverlayProgressFragment;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.service.DownloadRecommdAppService;

import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.AlertDialog.Builder;
import org.holoeverywhere.widget.EditText;

/**
 * Holds no fields, and every method is static. The dialog builders create and show views, so
 * callers must invoke them on the main thread, as Android requires for UI work.
 */
public class AlertUtils
{

    /**
     * Asks the user to open network settings or quit. The handler must be non-null because
     * accepting posts DIALOG_DISSMISS to it.
     */
    public static void showNetworkState(final Context context,
            final Handler mHandler)
    {
        AlertDialog.Builder ab = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light);
        ab.setTitle(context.getString(R.string.network_error));
        ab.setMessage(context.getString(R.string.network_error_reset));
        ab.setPositiveButton(context.getString(R.string.set_network),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // VersionUtils.is4x selects the general settings screen; otherwise the
                        // wireless settings screen opens. Either way the intent is started from
                        // the given context.
                        if (VersionUtils.is4x)
                        {
                            context.startActivity(new Intent(
                                    Settings.ACTION_SETTINGS));
                        }
                        else
                        {
                            context.startActivity(new Intent(
                                    Settings.ACTION_WIRELESS_SETTINGS));
                        }
                        // The dialog is cancelled first, then DIALOG_DISSMISS is queued on the
                        // handler, so the splash code handles it after this click returns.
                        dialog.cancel();
                        mHandler.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
                    }
                });
        ab.setNegativeButton(context.getString(R.string.exit_system),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Exit ends the whole process immediately through killProcess. No activity
                        // lifecycle callbacks run, and nothing is posted to the handler.
                        Process.killProcess(Process.myPid());
                    }
                });
        // The cast requires the context to be an Activity, or a ClassCastException is thrown.
        // Skipping show while the activity is finishing avoids attaching a window to an activity
        // that is going away.
        if (!((Activity) context).isFinishing())
        {
            ab.create().show();
        }
    }

    /**
     * Asks the user to confirm a restart. The positive button ends the current process outright;
     * the negative button has an empty listener, so it only closes the dialog. It uses the same
     * Activity cast and finishing check as showNetworkState.
     */
    public static void showPush3Alert(final Context context)
    {
        AlertDialog.Builder ab = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light);
        ab.setTitle(context.getString(R.string.notice));
        ab.setMessage(context.getString(R.string.set_reboot));
        ab.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Process.killProcess(Process.myPid());
                    }
                });
        ab.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        if (!((Activity) context).isFinishing())
        {
            ab.create().show();
        }
    }

    /**
     * Lets the user edit the server scheme, host, port and root path.
     * PrefUtils.retriveIpPortConfig must return at least three entries, read at indexes 0, 1 and 2
     * as host, port and root. The dialog is a plain Dialog filled from the ipandportdialog layout,
     * not an AlertDialog.
     */
    public static void showNetworkConfig(final Context context,
            final Handler mHandle)
    {
        String[] preStrings = PrefUtils.retriveIpPortConfig(context);
        final Dialog dialog = new Dialog(context, R.style.FileDesDialog);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.ipandportdialog, null);
        dialog.setContentView(ll);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        Button cancle = (Button) dialog.findViewById(R.id.cancel);
        final RadioGroup radio_http = (RadioGroup) dialog
                .findViewById(R.id.radio_http);
        RadioButton rb_http = (RadioButton) dialog.findViewById(R.id.rb_http);
        RadioButton rb_https = (RadioButton) dialog.findViewById(R.id.rb_https);
        // 显示当前配置
        String cur_http = PrefUtils.getHttpOrHttps(context);
        // The stored scheme is compared ignoring case. If it is neither http nor https, neither
        // button is set here and the layout's own check state stays.
        if ("http".equalsIgnoreCase(cur_http))
        {
            rb_http.setChecked(true);
            rb_https.setChecked(false);
        }
        else if ("https".equalsIgnoreCase(cur_http))
        {
            rb_http.setChecked(false);
            rb_https.setChecked(true);
        }
        final EditText ip_EditText = (EditText) ll.findViewById(R.id.ip);
        ip_EditText.setText(preStrings[0]);
        final EditText port_EditText = (EditText) ll.findViewById(R.id.port);
        port_EditText.setText(preStrings[1]);
        final EditText root_EditText = (EditText) ll.findViewById(R.id.root);
        root_EditText.setText(preStrings[2]);
        // The listener is attached after the initial check state is set, so prefilling does not
        // overwrite the saved port. Later switches do overwrite it, based on the checked button's
        // visible label: a label reading https sets "443", and http sets "80".
        radio_http.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton checkRadioButton = (RadioButton) radio_http
                        .findViewById(checkedId);
                String strHttpString = checkRadioButton.getText().toString();
                if ("http".equalsIgnoreCase(strHttpString))
                {
                    port_EditText.setText("80");
                }
                else if ("https".equalsIgnoreCase(strHttpString))
                {
                    port_EditText.setText("443");
                }
            }
        });
        // Outside touches and the back key are both disabled. The dialog can only close through OK
        // or Cancel, and each of them posts to the handler.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // OK reads the checked radio button's label as the scheme, so a button must be
                // checked when OK is pressed. The label text itself is what setHttpOrHttps stores.
                RadioButton radioButton = (RadioButton) dialog
                        .findViewById(radio_http.getCheckedRadioButtonId());
                String str_http = radioButton.getText().toString();
                PrefUtils.setHttpOrHttps(context, str_http);
                String ip_str = ip_EditText.getText().toString();
                String port_str = port_EditText.getText().toString();
                String virString = root_EditText.getText().toString();
                // Host, port and root are saved exactly as typed; this method does no trimming or
                // validation.
                PrefUtils.saveIpPortConfig(context, ip_str, port_str, virString);
                dialog.dismiss();
                // CHECK_SERVER_ARIVABLE is queued before DIALOG_DISSMISS, so the handler sees the
                // reachability request first. Both messages are sent after the new settings have
                // been saved above.
                mHandle.sendEmptyMessage(SplashActivity.CHECK_SERVER_ARIVABLE);
                mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Cancel leaves the stored scheme and address untouched and only sends EXIT_APP.
                mHandle.sendEmptyMessage(SplashActivity.EXIT_APP);
            }
        });
        if (!((Activity) context).isFinishing())
        {
            dialog.show();
        }
    }

    /**
     * Shows the first-run consent dialog, with two links to pages bundled in the app's assets.
     * Accepting records isFirstRun=false in the "share" preferences and starts the initial
     * activity. Declining only finishes the current activity and leaves the flag unchanged.
     */
    public static void showPolicyDialog(final Context context)
    {
        final Dialog dialog = new Dialog(context, R.style.FileDesDialog);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.policydialog, null);
        dialog.setContentView(ll);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        Button cancle = (Button) dialog.findViewById(R.id.cancel);
        TextView text1 = (TextView) ll.findViewById(R.id.fuwuxieyi);
        TextView text2 = (TextView) ll.findViewById(R.id.yinsizhengce);
        text1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each link passes its page through the "url" and "title" extras. The pages are
                // local asset files, not network addresses.
                Intent i = new Intent(context, WebActivity.class);
                i.putExtra("url", "file:///android_asset/flowmng_service.html");
                i.putExtra("title",
                        context.getString(R.string.tv_fuwuxieyi));
                context.startActivity(i);
            }
        });
        text2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, WebActivity.class);
                i.putExtra("url",
                        "file:///android_asset/flowmng_privatepolicy.html");
                i.putExtra("title",
                        context.getString(R.string.tv_yinsizhengce));
                context.startActivity(i);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // commit() writes synchronously, so the flag is stored before the next activity
                // starts and this one finishes.
                SharedPreferences sharedPreferences = context
                        .getSharedPreferences("share",
                                Activity.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("isFirstRun", false)
                        .commit();
                // The next screen is launched while this activity is still in front, and only then
                // is this activity finished.
                FlowActivityManager.getInstance().startInitialActivity(context);
                ((Activity) context).finish();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Declining writes nothing and starts no other activity.
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        if (!((Activity) context).isFinishing())
        {
            dialog.show();
        }
    }

    /**
     * Adds an OverlayProgressFragment without a container, and the task is handed to the fragment
     * through setAsynTask. The message argument is used only as the fragment's transaction tag.
     * commitAllowingStateLoss lets the add proceed even after the activity has saved its state,
     * but that add can be lost if the state is restored. The returned fragment is what callers
     * later pass to dismissProgress.
     */
    public static DialogFragment showDialog(FragmentActivity fActivity,
            String message, AsyncTask<?, ?, ?> asynTask, boolean isRunning)
    {
        FragmentTransaction ft = fActivity.getSupportFragmentManager()
                .beginTransaction();
        OverlayProgressFragment overlayProgressFragment = OverlayProgressFragment
                .newInstance();
        overlayProgressFragment.setAsynTask(asynTask);
        ft.add(overlayProgressFragment, message);
        ft.commitAllowingStateLoss();
        return overlayProgressFragment;
    }

    /**
     * getDialog() stays null until the fragment has created its dialog. Because the add in
     * showDialog is committed asynchronously, calling this right after showDialog may find no
     * dialog and do nothing.
     */
    public static void dismissProgress(DialogFragment overlayProgress)
    {
        final Dialog _dProgress = overlayProgress.getDialog();
        if (_dProgress != null && _dProgress.isShowing())
            _dProgress.dismiss();
    }

    /**
     * 版本升级提示对话框
     */
    public static void showUpdateDialog(final FragmentActivity context,
            final Handler mHandle)
    {
        AlertDialog.Builder softUpdateDialog = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.notice))
                .setMessage(context.getString(R.string.software_update))
                .setPositiveButton(context.getString(R.string.update_now),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                // DIALOG_DISSMISS is sent before the download starts, whichever branch runs.
                                mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
                                // The service download address is built from Constrants.ROOT_URL
                                // plus the download handler path and a fixed operatetype query.
                                String url = Constrants.ROOT_URL
                                        + "/handler/DownLoad.ashx";
                                url = url
                                        + "?"
                                        + "operatetype"
                                        + "="
                                        + "downloadandroidflow";
                                // canDownloadState returns false, so the else branch runs and a
                                // fixed address opens through openUrl. The url built above only
                                // reaches DownloadRecommdAppService when that check returns true.
                                if (canDownloadState(context))
                                {
                                    Intent intent = new Intent(context,
                                            DownloadRecommdAppService.class);
                                    intent.putExtra("download_url", url);
                                    context.startService(intent);
                                }
                                else
                                {
                                    openUrl(context,
                                            "http://downloads.example/flowmng/handler/DownLoad.ashx?operatetype=downloadandroidflow");
                                }
                            }
                        })
                .setNegativeButton(context.getString(R.string.not_update),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                // Declining sends DIALOG_DISSMISS and then LOGIN.
                                mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
                                mHandle.sendEmptyMessage(SplashActivity.LOGIN);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    // Backing out is handled like declining: the same two messages are posted in
                    // the same order.
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        mHandle.sendEmptyMessage(SplashActivity.DIALOG_DISSMISS);
                        mHandle.sendEmptyMessage(SplashActivity.LOGIN);

                    }
                });
        AlertDialog dialog = softUpdateDialog.create();

        // Outside touches are ignored, but the back key still cancels, which goes through the
        // cancel listener above.
        dialog.setCanceledOnTouchOutside(false);
        // The context is already a FragmentActivity, so the finishing check needs no cast.
        if (!context.isFinishing())
        {
            dialog.show();
        }
    }
    
    /**
     * Shows the same update prompt for the login screen, with four differences. The handler may be
     * null, and declining or cancelling posts the raw code 3 instead of the named splash messages.
     * Accepting posts nothing, and the dialog is shown without checking whether the activity is
     * finishing.
     */
    public static void showLoginUpdateDialog(final Activity context,
            final Handler mHandle)
    {
        AlertDialog.Builder softUpdateDialog = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.notice))
                .setMessage(context.getString(R.string.software_update))
                .setPositiveButton(context.getString(R.string.update_now),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                String url = Constrants.ROOT_URL
                                        + "/handler/DownLoad.ashx";
                                url = url
                                        + "?"
                                        + "operatetype"
                                        + "="
                                        + "downloadandroidflow";
                                if (canDownloadState(context))
                                {
                                    Intent intent = new Intent(context,
                                            DownloadRecommdAppService.class);
                                    intent.putExtra("download_url", url);
                                    context.startService(intent);
                                }
                                else
                                {
                                    openUrl(context,
                                            "http://downloads.example/flowmng/handler/DownLoad.ashx?operatetype=downloadandroidflow");
                                }
                            }
                        })
                .setNegativeButton(context.getString(R.string.not_update),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                if (mHandle != null)
                                {
                                    mHandle.sendEmptyMessage(3);
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (mHandle != null)
                        {
                            mHandle.sendEmptyMessage(3);
                        }
                    }
                });
        AlertDialog dialog = softUpdateDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns false for any ctx, so both update prompts take their browser branch.
     */
    private static boolean canDownloadState(Context ctx)
    {
        return false;
    }

    /**
     * Hands the parsed URI to whichever app handles ACTION_VIEW for it. If no app can handle it,
     * startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void openUrl(Context mContext, String path)
    {
        Uri uri = Uri.parse(path);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(it);
    }

    /**
     * 确定操作提示框
     */
    public static void showAlertDialog(FragmentActivity context,
            String message, DialogInterface.OnClickListener onclickListener)
    {
        // The negative button has a null listener, so Cancel just closes the dialog. Only the
        // positive button reaches onclickListener, which receives BUTTON_POSITIVE. Back still
        // cancels without calling the listener.
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.notice))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.confirm),
                        onclickListener)
                .setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 提示信息框(只有一个确定按钮)
     */
    public static void showConfirmAlertDialog(FragmentActivity context,
            String message, DialogInterface.OnClickListener onclickListener)
    {
        // With a single button, the back key is the only other way out, and it closes the dialog
        // without invoking onclickListener.
        Builder build = new AlertDialog.Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.notice))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.confirm),
                        onclickListener);
        AlertDialog dialog = build.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Offers the task's operations as a tappable list: CURRENT_APPLY gets history and delete,
     * while HISTORY_APPLY gets delete only. The listener receives the tapped index. Index 1 means
     * delete for CURRENT_APPLY, but index 0 means delete for HISTORY_APPLY, so callers must read
     * the index according to flowType.
     */
    public static void showFlowDialog(FragmentActivity context,
            DialogInterface.OnClickListener onclickListener,
            FlowType flowType, String taskTitle)
    {
        String[] opType = null;
        switch (flowType)
        {
            case CURRENT_APPLY:
                opType = new String[] {
                        context.getString(R.string.tv_flow_oper_history),
                        context.getString(R.string.tv_flow_oper_delete)
                };
                break;
            case HISTORY_APPLY:
                opType = new String[] {
                    context.getString(R.string.tv_flow_oper_delete)
                };
                break;
            // For any other flow type, opType stays null and is passed to setItems as is.
            default:
                break;
        }
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light).setTitle(taskTitle)
                .setItems(opType, onclickListener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Fills a layout with one task node's state by mapping the node's coded string values to
     * resource strings. Any code outside the handled values leaves the matching view at its layout
     * default.
     */
    public static void showFlowDetailDealStatuDialog(FragmentActivity context,
            FlowDetailEntry.TaskNodeInfo taskNodeInfo)
    {
        AlertDialog.Builder dealStateDialog = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light).setTitle(
                context.getString(R.string.flowd_statu)).setPositiveButton(
                context.getString(R.string.confirm),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        View _v = context.getLayoutInflater().inflate(
                R.layout.layout_flow_detail_deal_statu, null);
        TextView tv_task_stage = (TextView) _v.findViewById(R.id.tv_task_stage);
        TextView tv_task_deal_mode = (TextView) _v
                .findViewById(R.id.tv_task_deal_mode);
        TextView tv_task_deal_people = (TextView) _v
                .findViewById(R.id.tv_task_deal_people);
        TextView tv_task_deal_result = (TextView) _v
                .findViewById(R.id.tv_task_deal_result);
        TextView tv_task_deal_time = (TextView) _v
                .findViewById(R.id.tv_task_deal_time);
        TextView tv_task_approve_opinnion = (TextView) _v
                .findViewById(R.id.tv_task_approve_opinnion);
        // curStep
        String dStep = "";

        String curStepValue = taskNodeInfo.curStepValue;
        // Stage code "0" formats tv_flow_detail_cur_step with the node's curstep, and "1" to "3"
        // pick fixed labels. Any other value leaves dStep empty and the stage view unset.
        if ("0".equalsIgnoreCase(curStepValue))
        {
            dStep = context.getString(R.string.tv_flow_detail_cur_step,
                    taskNodeInfo.curstep);
            tv_task_stage.setText(dStep);
        }
        else if ("1".equalsIgnoreCase(curStepValue))
        {
            dStep = context
                    .getString(R.string.fsyj);
            tv_task_stage.setText(dStep);
        }
        else if ("2".equalsIgnoreCase(curStepValue))
        {
            dStep = context
                    .getString(R.string.xzwj);
            tv_task_stage.setText(dStep);
        }
        else if ("3".equalsIgnoreCase(curStepValue))
        {
            dStep = context
                    .getString(R.string.tv_flow_detail_mode_offline);
            tv_task_stage.setText(dStep);
        }
        // Replaces the flowd_statu title with the stage label followed by the checker in
        // parentheses. For example, stage label S and checker A give "S(A)", and an unrecognised
        // stage code gives just "(A)".
        dealStateDialog.setTitle(dStep+"("+taskNodeInfo.checker+")");
        // deal mode
        String checkTypeValue = taskNodeInfo.checkTypeValue;
        // Mode code "0" shows singlepass and "1" shows allpass; other values leave the view
        // unchanged.
        if ("0".equalsIgnoreCase(checkTypeValue))
        {
            tv_task_deal_mode.setText(context
                    .getString(R.string.singlepass));
        }
        else if ("1".equalsIgnoreCase(checkTypeValue))
        {
            tv_task_deal_mode.setText(context
                    .getString(R.string.allpass));
        }

        // deal people
        tv_task_deal_people.setText(taskNodeInfo.checker);

        // deal result
        String checkResultValue = taskNodeInfo.checkResultValue;
        // Result codes "0" through "9" each map to one string resource; any other code leaves the
        // result view unset.
        if ("0".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result.setText(context
                    .getString(R.string.ddsp));
        }
        else if ("1".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result.setText(context
                    .getString(R.string.ddfsyj));
        }
        else if ("2".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result.setText(context
                    .getString(R.string.ddxzwj));
        }
        else if ("3".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result
                    .setText(context
                            .getString(R.string.tv_flow_detail_deal_statu_resume_policy));
        }
        else if ("4".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result
                    .setText(context
                            .getString(R.string.tv_flow_detail_deal_statu_offline));
        }
        else if ("5".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result.setText(context
                    .getString(R.string.sptg));
        }
        else if ("6".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result.setText(context
                    .getString(R.string.spjj));
        }
        else if ("7".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result
                    .setText(context
                            .getString(R.string.xxwjwc));
        }
        else if ("8".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result
                    .setText(context
                            .getString(R.string.tv_flow_offline));
        }
        else if ("9".equalsIgnoreCase(checkResultValue))
        {
            tv_task_deal_result
                    .setText(context
                            .getString(R.string.tv_flow_mail_sended));
        }
        // deal time
        tv_task_deal_time
                .setText("".equalsIgnoreCase(taskNodeInfo.checktime.trim()) ? context
                        .getString(R.string.flowd_no_detail)
                        : taskNodeInfo.checktime.trim());

        // opinion
        tv_task_approve_opinnion
                .setText("".equalsIgnoreCase(taskNodeInfo.checkreason.trim()) ? context
                        .getString(R.string.nothing) : taskNodeInfo.checkreason);

        // The view is attached only after every field is filled. Above it, checktime and
        // checkreason must be non-null because both are trimmed. A blank time shows
        // flowd_no_detail and a blank reason shows nothing, while a non-blank reason is shown
        // untrimmed and the time trimmed.
        dealStateDialog.setView(_v);
        AlertDialog dialog = dealStateDialog.create();
        // Outside touches are ignored. The dialog closes through back or the confirm button, whose
        // listener is empty.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a receive unit's settings as yes/no lines. For each flag, only the exact value "0"
     * shows no; every other value shows yes, including an empty string or null.
     */
    public static void showReceiveUnitDetailDialog(FragmentActivity context,
            ReceiveUnit receiveUnit)
    {
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(
                        context.getString(R.string.tv_flow_apply_detail_receive_unit_group_name))
                .setPositiveButton(context.getString(R.string.confirm),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                            }
                        });
        View _v = context.getLayoutInflater().inflate(
                R.layout.layout_flow_detail_receive_unit, null);
        TextView tv_unit_name = (TextView) _v.findViewById(R.id.tv_unit_name);
        TextView tv_pwd_check = (TextView) _v.findViewById(R.id.tv_pwd_check);
        TextView tv_bind_mac = (TextView) _v.findViewById(R.id.tv_bind_mac);
        TextView tv_bind_hard_lock = (TextView) _v
                .findViewById(R.id.tv_bind_hard_lock);
        TextView tv_water_mark_name = (TextView) _v
                .findViewById(R.id.tv_water_mark_name);
        TextView tv_use_number = (TextView) _v.findViewById(R.id.tv_use_number);
        TextView tv_use_time = (TextView) _v.findViewById(R.id.tv_use_time);
        TextView tv_expired_delete = (TextView) _v
                .findViewById(R.id.tv_expired_delete);
        TextView tv_allow_print = (TextView) _v
                .findViewById(R.id.tv_allow_print);
        TextView tv_allow_copy = (TextView) _v.findViewById(R.id.tv_allow_copy);

        tv_unit_name.setText(receiveUnit.corpname);
        if ("0".equalsIgnoreCase(receiveUnit.boundpwd))
        {
            tv_pwd_check.setText(context.getString(R.string.tv_no));
        }
        else
        {
            tv_pwd_check.setText(context.getString(R.string.tv_yes));
        }
        if ("0".equalsIgnoreCase(receiveUnit.boundmac))
        {
            tv_bind_mac.setText(context.getString(R.string.tv_no));
        }
        else
        {
            tv_bind_mac.setText(context.getString(R.string.tv_yes));
        }
        if ("0".equalsIgnoreCase(receiveUnit.boundlock))
        {
            tv_bind_hard_lock.setText(context.getString(R.string.tv_no));
        }
        else
        {
            tv_bind_hard_lock.setText(context.getString(R.string.tv_yes));
        }
        if ("0".equalsIgnoreCase(receiveUnit.autodel))
        {
            tv_expired_delete.setText(context.getString(R.string.tv_no));
        }
        else
        {
            tv_expired_delete.setText(context.getString(R.string.tv_yes));
        }
        if ("0".equalsIgnoreCase(receiveUnit.permitprint))
        {
            tv_allow_print.setText(context.getString(R.string.tv_no));
        }
        else
        {
            tv_allow_print.setText(context.getString(R.string.tv_yes));
        }
        if ("0".equalsIgnoreCase(receiveUnit.permitcopy))
        {
            tv_allow_copy.setText(context.getString(R.string.tv_no));
        }
        else
        {
            tv_allow_copy.setText(context.getString(R.string.tv_yes));
        }
        // watermarkid is shown as the raw value, not resolved to a name.
        tv_water_mark_name.setText(receiveUnit.watermarkid);
        // opencount "-1" shows no_limit; any other value is shown as given, so "5" displays 5.
        if ("-1".equalsIgnoreCase(receiveUnit.opencount))
        {
            tv_use_number.setText(context.getString(R.string.no_limit));
        }
        else
        {
            tv_use_number.setText(receiveUnit.opencount);
        }
        // opentime is formatted by StringUtils.formatDayHourMinutes before display, so its
        // expected input is whatever that method accepts.
        tv_use_time.setText(StringUtils
                .formatDayHourMinutes(receiveUnit.opentime));
        builder.setView(_v);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same appearance and behaviour as showAlertDialog: a notice title, Confirm sent to the
     * listener, and Cancel that only closes.
     */
    public static void showFinishFlowAlertDialog(FragmentActivity context,
            String message, DialogInterface.OnClickListener onclickListener)
    {
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.notice))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.confirm),
                        onclickListener)
                .setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Yes/No variant: the tv_yes button goes to onclickListener, and tv_no just closes. Back also
     * closes without any callback.
     */
    public static void showFinishFlowAlertDialogYesOrNo(
            FragmentActivity context, String message,
            DialogInterface.OnClickListener onclickListener)
    {
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.notice))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.tv_yes),
                        onclickListener)
                .setNegativeButton(context.getString(R.string.tv_no), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 登录超时确定操作提示框
     */
    public static void showTimeoutAlertDialog(FragmentActivity context,
            String message, DialogInterface.OnClickListener onclickListener,
            DialogInterface.OnClickListener nagetiveClick)
    {
        // With outside touches and back both disabled below, the user must choose re-login or
        // exit. Each choice goes to its own listener; a null listener just closes the dialog.
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.notice))
                .setMessage(message)
                .setPositiveButton(
                        context.getString(R.string.msg_application_re_login),
                        onclickListener).setNegativeButton(
                        context.getString(R.string.msg_application_exit),
                        nagetiveClick);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 确认框
     */
    public static void showConfirmDialog(Activity context, String title,
            String message, DialogInterface.OnClickListener onclickListener,
            DialogInterface.OnClickListener nagetiveClick)
    {
        // Same non-cancelable pattern with a caller-supplied title. The positive label comes from
        // R.string.ok rather than confirm.
        Builder confirmDialog = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok),
                        onclickListener)
                .setNegativeButton(context.getString(R.string.cancel),
                        nagetiveClick);
        AlertDialog dialog = confirmDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Lists trans in a ListView through SpinnerAdapter. Tapping an item calls onclickListener but
     * does not close the dialog, so callers use the returned dialog to dismiss it.
     */
    public static AlertDialog showChooseFileTransDialog(
            FragmentActivity context,
            AdapterView.OnItemClickListener onclickListener, String[] trans,
            String taskTitle)
    {
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light).setTitle(taskTitle);
        AlertDialog dialog = builder.create();
        ListView listView = new ListView(context);
        listView.setOnItemClickListener(onclickListener);
        listView.setAdapter(new SpinnerAdapter(context,
                R.layout.layout_custom_sp_domains, trans));
        dialog.setView(listView);
        dialog.show();
        return dialog;
    }

    /**
     * Shows message in a plain TextView with padding of 30 and 50 pixels and black 20sp text.
     * Unlike most dialogs here, touching outside closes it.
     */
    public static void showMarkDialog(FragmentActivity context, String message)
    {
        AlertDialog.Builder builder = new Builder(context,
                R.style.Holo_Theme_Dialog_Alert_Light)
                .setTitle(context.getString(R.string.remark));
        AlertDialog dialog = builder.create();
        TextView tv = new TextView(context);
        tv.setPadding(30, 50, 30, 50);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(20f);
        tv.setText(message);
        dialog.setView(tv);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Scans the processes listed by ActivityManager for an exact, case-sensitive name match,
     * logging each checked name at info level. Returns true at the first match, or false after the
     * whole list is scanned.
     */
    public static boolean isRunningTaskExist(Context context, String processName)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>  processList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processList)
        {
            Log.i("===info.processName===", info.processName);
            if(info.processName.equals(processName))
            {
                return true;
            }
        }
        return false;
    }

}
