// Stand-in for Instabug's welcome-message states (see com.instabug.library.Instabug).
package com.instabug.library.ui.onboarding;

public class WelcomeMessage {
    public enum State {
        LIVE
    }
}
