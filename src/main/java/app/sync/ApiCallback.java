package app.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallevex.piggery_manager.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that hands a 2xx body to onSuccess and anything else, as one message, to
 * onError: the "message" of an error body (e.g. "Unauthenticated." for an unknown token), or the
 * connection_timeout text when the server cannot be reached in time. With a progress dialog, the
 * dialog shows the given message until the answer arrives.
 */
public abstract class ApiCallback<T> implements Callback<T> {
    private final Context context;
    private final ProgressDialog progressDialog;

    public ApiCallback(Context context) {
        this(context, false);
    }

    public ApiCallback(Context context, boolean showProgress) {
        this(context, showProgress ? new ProgressDialog(context) : null, null);
    }

    public ApiCallback(Context context, ProgressDialog progressDialog, String message) {
        this.context = context;
        this.progressDialog = progressDialog;
        if (progressDialog != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public abstract void onSuccess(T response);

    public abstract void onError(String message);

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        dismiss();
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onError(errorMessage(response));
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        dismiss();
        if (t instanceof IOException) {
            onError(context.getString(R.string.connection_timeout));
        } else {
            onError(t.getMessage() != null ? t.getMessage() : t.toString());
        }
    }

    private String errorMessage(Response<T> response) {
        try {
            String body = response.errorBody() != null ? response.errorBody().string() : null;
            JsonObject json = new Gson().fromJson(body, JsonObject.class);
            if (json != null && json.has("message") && !json.get("message").isJsonNull()) {
                return json.get("message").getAsString();
            }
        } catch (Exception ignored) {
            // not a JSON error body; fall back to the HTTP status below
        }
        return "Error " + response.code() + ": " + response.message();
    }

    private void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone with its activity
            }
        }
    }
}
