/*
 * Validates the two trimmed fields, hides the keyboard and posts userName and password to the
 * login endpoint behind a progress dialog. A body with a true status and a user is saved by
 * saveUser before ActHome starts and this activity finishes. Any other answer, including a non-2xx
 * one whose body is null, shows the server's message or a default error, and a failed call goes to
 * showResponseError.
 */
package com.ralvero.gorurabiotech.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ralvero.gorurabiotech.ClassGlobal;
import com.ralvero.gorurabiotech.R;
import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.model.BaseRetroResponse;
import com.ralvero.gorurabiotech.model.ModelUser;
import com.ralvero.gorurabiotech.utils.RetrofitClient;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in. The server's user goes into the "gorura_biotech" preferences that ActHome reads
 * (user_id, user_name, is_login, user_type, locationTryTimeout), then ActHome restarts as a
 * logged-in user, as logout restarts it.
 */
public class FragmentLogin extends Fragment {

    private View rootView;
    /**
     * Kept as fields so the click listener can read and flag them.
     */
    private EditText etUserName, etPassword;

    public FragmentLogin() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_login, container, false);
        etUserName = rootView.findViewById(R.id.etUserName);
        etPassword = rootView.findViewById(R.id.etPassword);
        Button btnLogin = rootView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(v -> {
            // Both values are trimmed, so the password is sent without leading or trailing spaces.
            String strUserName = etUserName.getText().toString().trim();
            String strPassword = etPassword.getText().toString().trim();
            // The user name is checked first, and only one error is shown per tap.
            if (strUserName.isEmpty()) {
                etUserName.requestFocus();
                ClassGlobal.showEditTextError(etUserName, getString(R.string.msg_enter_user_name));
            } else if (strPassword.isEmpty()) {
                etPassword.requestFocus();
                ClassGlobal.showEditTextError(etPassword, getString(R.string.msg_enter_password));
            } else {
                ClassGlobal.hideKeyboard(getActivity());
                login(strUserName, strPassword);
            }
        });
        return rootView;
    }

    private void login(String strUserName, String strPassword) {
        ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), getString(R.string.msg_loading_please_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", strUserName);
        params.put("password", strPassword);
        RetrofitClient.getRetrofitAPI().login(params).enqueue(new Callback<BaseRetroResponse<ModelUser>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ModelUser>> call, Response<BaseRetroResponse<ModelUser>> response) {
                // Dismissed before branching so that neither outcome leaves the dialog up.
                dialog.dismiss();
                BaseRetroResponse<ModelUser> body = response.body();
                // The status must be true and the result present; either one alone does not log
                // the user in.
                if (body != null && body.getStatus() && body.getResult() != null) {
                    // Saved before ActHome starts, and commit writes synchronously, so the new
                    // activity reads the stored values.
                    saveUser(body.getResult());
                    startActivity(new Intent(getActivity(), ActHome.class));
                    // Finishing the host activity removes the login screen from the back stack.
                    getActivity().finish();
                } else {
                    String strError = getString(R.string.msg_login_failed);
                    // An empty or missing server message falls back to msg_login_failed.
                    if (body != null && body.getMessage() != null && !body.getMessage().isEmpty()) {
                        strError = body.getMessage();
                    }
                    ClassGlobal.showErrorDialog(getActivity(), strError, null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ModelUser>> call, Throwable t) {
                dialog.dismiss();
                ClassGlobal.showResponseError(getActivity(), t, null);
            }
        });
    }

    /**
     * ActHome calls equals on user_id, user_name and user_type, so none is stored as null.
     */
    private void saveUser(ModelUser user) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("gorura_biotech", Context.MODE_PRIVATE).edit();
        editor.putString("user_id", user.getUser_id() == null ? "" : user.getUser_id());
        editor.putString("user_name", user.getUser_name() == null ? "" : user.getUser_name());
        editor.putBoolean("is_login", true);
        editor.putString("user_type", user.getUser_type() == null ? "" : user.getUser_type());
        editor.putInt("locationTryTimeout", user.getLocationTryTimeout());
        // commit, unlike apply, writes before returning; its boolean result is not read.
        editor.commit();
    }
}
