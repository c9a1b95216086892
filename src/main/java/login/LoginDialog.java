/*
 * Runs a two-step email login or sign-up in a dialog that cannot be cancelled. The first press of
 * Next keeps the email in a field and turns the same input into a password box; the second sends
 * email and password through SignInTask and passes the result to the hosting activity, which must
 * implement LoginDialogListener. The arguments choose the title, the prefilled email and whether a
 * Cancel or Skip button appears, and button texts come from the prefs with English fallbacks.
 */
package login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import apitasks.SignInTask;

/**
 * Sign-in and sign-up of a Moon account: the email, then the password, both typed in et_email,
 * checked by the server through SignInTask. An existing account calls onAccountChecked(true), a
 * new one onSignUpComplete(true). Skip (skipSignUp) goes on without an account through
 * onAccountChecked(true); Cancel (showBack) calls onLoginDialogDismissed.
 * Arguments: isSignUp, isComingFromSplash, skipSignUp, showBack, isForceLogin, errorMsg, errorEmail.
 * It can be closed only with showBack or skipSignUp.
 */
public class LoginDialog extends DialogFragment {
    public interface LoginDialogListener {
        void onAccountChecked(boolean isLogin);

        void onSignUpComplete(boolean success);

        void onLoginDialogDismissed(DialogInterface dialog);
    }

    private SharedPreferences prefs;
    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches cannot close the dialog, so the visible button or a
        // successful sign-in is the only way out.
        setCancelable(false);
        prefs = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // Without arguments every flag reads false and the texts fall back to their defaults.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        View view = inflater.inflate(R.layout.login_dialog, container, false);
        EditText input = view.findViewById(R.id.et_email);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView next = view.findViewById(R.id.tv_next);
        TextView title = view.findViewById(R.id.tv_signup);
        view.findViewById(R.id.imgv_resent_otp).setVisibility(View.GONE);

        // A forced login shows the given error message as title; otherwise the title depends on
        // sign-up versus login.
        title.setText(args.getBoolean("isForceLogin") ? args.getString("errorMsg", "")
                : args.getBoolean("isSignUp") ? "Sign up with your email" : "Log in with your email");
        input.setText(args.getString("errorEmail", ""));
        next.setText(prefs.getString("NextKey", "Next"));
        cancel.setText(args.getBoolean("skipSignUp") ? "Skip" : prefs.getString("CancelKey", "Cancel"));
        // Without showBack or skipSignUp the button stays hidden.
        cancel.setVisibility(args.getBoolean("showBack") || args.getBoolean("skipSignUp") ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> {
            // The dialog is taken before dismiss so it can still be handed to the listener.
            Dialog dialog = requireDialog();
            dismiss();
            if (args.getBoolean("skipSignUp")) {
                ((LoginDialogListener) requireActivity()).onAccountChecked(true);
            } else {
                ((LoginDialogListener) requireActivity()).onLoginDialogDismissed(dialog);
            }
        });

        next.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // A null email marks the first step; an empty entry there does nothing.
            if (email == null) {
                if (text.isEmpty()) {
                    return;
                }
                email = text;
                title.setText(email);
                input.setText("");
                input.setHint(prefs.getString("VerifyMessageKey", "Enter Password"));
                // The same field is reused for the password, masked from here on.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (text.isEmpty()) {
                alert(prefs.getString("EmptyPasswordKey", "Please enter password."));
            } else {
                // Sign-up sends "false" as the login flag to SignInTask, login sends "true".
                signIn(text, args.getBoolean("isSignUp"));
            }
        });
        return view;
    }

    private void signIn(String password, boolean isSignUp) {
        new SignInTask(requireContext(), email, password, "", String.valueOf(!isSignUp), true, (status, message, userId) -> {
            // The reply can come after the dialog is gone; without this check requireActivity
            // would throw.
            if (!isAdded()) {
                return;
            }
            LoginDialogListener listener = (LoginDialogListener) requireActivity();
            // 200 means an existing account and 201 a new one; any other status shows the server's
            // message and keeps the dialog open, with the email still kept, for another password.
            if (status == 200) {
                dismiss();
                listener.onAccountChecked(true);
            } else if (status == 201) {
                dismiss();
                listener.onSignUpComplete(true);
            } else {
                alert(message);
            }
        });
    }

    private void alert(String message) {
        new AllFunction(requireContext()).showAlertDialog(requireContext(), prefs.getString("AlertKey", "Alert"), message,
                prefs.getString("OkeyKey", "OK"), "no", false, false, "no", null, null, null, true);
    }
}
