package com.landaria.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.landaria.config.entities.AppConfig;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.loginregister.LoginModal;
import com.landaria.shake.ShakerListener;
import com.landaria.utils.UString;
import com.landaria.welcome_screen.WelcomeScreenModal;
import com.landaria.ws.utils.UPersistent;

/**
 * The app's activities: the modals they support, the demo shaker, the status bar and the rater.
 */
public abstract class BaseActivity extends AppCompatActivity implements ILoginStateChanged, SensorEventListener {

    private static final float SHAKE_THRESHOLD_G = 2.7f;
    private static final long SHAKE_INTERVAL_MS = 1000;
    private static final int RATER_LAUNCHES = 5;

    protected LoginModal loginModal;
    protected WelcomeScreenModal welcomeScreenModal;

    private SensorManager mSensorManager;
    private long mLastShake;
    private AlertDialog mShakerDialog;

    protected abstract boolean supportsLoginModal();

    protected abstract boolean supportsDemoShaker();

    protected abstract boolean supportsConfigurationSelectionScreenModal();

    protected abstract boolean supportsWelcomeScreenModal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (supportsLoginModal()) {
            loginModal = new LoginModal(this);
        }
        if (supportsWelcomeScreenModal()) {
            welcomeScreenModal = new WelcomeScreenModal(this);
        }
        if (supportsDemoShaker() && this instanceof ShakerListener) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Login state is checked again after start-up when login is enabled.
     */
    protected boolean shouldCheckLogin() {
        return AppConfig.instance().login.isEnabled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_G && now - mLastShake > SHAKE_INTERVAL_MS) {
            mLastShake = now;
            showShakerDialog();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The demo shaker's dialog: a configuration id to open, or the bundled configuration back.
     */
    private void showShakerDialog() {
        if (mShakerDialog != null && mShakerDialog.isShowing()) {
            return;
        }
        final ShakerListener listener = (ShakerListener) this;
        final EditText input = new EditText(this);
        input.setHint("Configuration id");
        mShakerDialog = new AlertDialog.Builder(this)
                .setTitle("Demo configuration")
                .setView(input)
                .setPositiveButton("Open", (dialog, which) -> listener.onConfigurationSelected(input.getText().toString().trim()))
                .setNeutralButton("Reset", (dialog, which) -> listener.onConfigurationReset())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks once, at the RATER_LAUNCHES-th start, for a rating in the store.
     */
    protected void showRaterDialogIfPossible() {
        int launches = UPersistent.getBoolean(this, "rater_shown") ? 0 : countLaunch();
        if (launches != RATER_LAUNCHES) {
            return;
        }
        UPersistent.setBoolean(this, true, "rater_shown");
        new AlertDialog.Builder(this)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                        // no store on this device
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private int countLaunch() {
        int launches = getSharedPreferences("rater", MODE_PRIVATE).getInt("launches", 0) + 1;
        getSharedPreferences("rater", MODE_PRIVATE).edit().putInt("launches", launches).apply();
        return launches;
    }

    protected void setStatusBarColor(String colorString) {
        if (UString.stringExists(colorString)) {
            getWindow().setStatusBarColor(Color.parseColor(colorString));
        }
    }

    protected void setStatusBarVisibility(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The token of the Facebook user signed in to the app, or null.
     */
    public String getFacebookAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getToken() : null;
    }
}
