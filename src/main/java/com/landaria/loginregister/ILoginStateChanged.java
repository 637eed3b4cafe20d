package com.landaria.loginregister;

public interface ILoginStateChanged {
    /**
     * Called only when the recorded state changes, or on a forced logout.
     */
    void onLoginStateChanged(boolean loggedIn);
}
