/*
 * Offers a two-item chooser for a conference: join its audio, or view its dial-in numbers and
 * meeting id. One shared instance records the chooser it last showed, so calls made while that
 * chooser is visible do nothing. A detach listener on the chooser's window clears that record once
 * the window leaves the screen. Picking the numbers item opens a second dialog, and its OK button
 * calls showDialInOptions again to return to the chooser.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.ArrayList;

public class DialInDialog {

    /**
     * Chooser currently on screen, or null. It is set after show() and cleared by the detach
     * listener, and it is what stops a second chooser from being stacked on the first.
     */
    private AlertDialog dialog = null;
    private static DialInDialog instance = null;

    private DialInDialog() {}

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares the one dialog field.
     */
    public static DialInDialog getInstance() {
        if (instance == null) {
            instance = new DialInDialog();
        }
        return instance;
    }

    public void showDialInOptions(final Context context, final Conference conference) {
        // A new chooser is built only when none is recorded or the recorded one has stopped
        // showing; otherwise the call returns with no effect.
        if (dialog == null || !dialog.isShowing()) {

            // The order here fixes the indexes the click handler tests: 0 joins audio, 1 shows the
            // numbers.
            CharSequence[] joinMeetingOptions = new CharSequence[]{
                context.getString(R.string.join_audio),
                context.getString(R.string.show_dial_in_numbers)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dial_in);
            builder.setItems(joinMeetingOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {
                        if (conference != null) {
                            // Joins by conference id with AnswerPlaceAll, and the outcome arrives
                            // later through the completion. Success shows the callback-in-progress
                            // toast and failure the could-not-create toast; nothing else reacts to
                            // the result.
                            EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion() {
                                @Override
                                public void onSuccess(Object result) {
                                    onJoinSuccess((AsyncResult<Void>) result);
                                }

                                public void onJoinSuccess(AsyncResult<Void> voidAsyncResult) {
                                    Toast.makeText(context, R.string.callback_in_progress, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    Toast.makeText(context, R.string.could_not_create, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else if (which == 1) {
                        if (conference != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.dial_in_numbers_title);

                            // Numbers are joined with ", " and no trailing separator, so a list of
                            // A, B, C gives "A, B, C". An empty list leaves the first part of the
                            // message blank.
                            String dialInNumbers = "";
                            ArrayList<String> numbers = (ArrayList<String>) conference.getDialInNumbers();

                            for (int i = 0; i < numbers.size(); i++) {
                                dialInNumbers += numbers.get(i);
                                if (i+1 < numbers.size()) {
                                    dialInNumbers += ", ";
                                }
                            }

                            // The <b> tags make Html.fromHtml render the meeting id line in bold,
                            // with "#" added straight after the pin code.
                            String meetingId = "<b> " + EvrizoApplication.getInstance().getString(R.string.meeting_id_title) + " " + conference.getPincode() + "# </b>";

                            // The two parts are separated by two <br> breaks, and the whole string
                            // is parsed as HTML rather than shown as plain text.
                            builder.setMessage(Html.fromHtml(dialInNumbers + "<br><br>" + meetingId));
                            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // After this dialog is dismissed the chooser is requested
                                    // again. A new one appears only if the earlier chooser is no
                                    // longer recorded as showing.
                                    dialog.dismiss();
                                    showDialInOptions(context, conference);
                                }
                            });

                            AlertDialog dial = builder.create();
                            dial.show();

                            // The message view exists only once the dialog has been shown, so it
                            // is looked up after show(). It is made selectable so the numbers can
                            // be copied, and the null check skips this when the view is not found.
                            TextView textView = (TextView) dial.findViewById(android.R.id.message);

                            if (textView != null) {
                                textView.setTextIsSelectable(true);
                            }
                        }
                    }
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // show() both creates and displays the dialog. The final local lets the listener below
            // compare against this exact dialog.
            final AlertDialog shown = builder.show();
            dialog = shown;
            shown.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {}

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The listener removes itself so it runs once. The field is cleared only if it
                    // still points at this dialog, so a newer chooser's reference is never wiped
                    // when an older window detaches.
                    v.removeOnAttachStateChangeListener(this);
                    if (dialog == shown) {
                        dialog = null;
                    }
                }
            });
        }
    }

}
