// Stand-in for Firebase Instance ID's result type (see FirebaseInstanceId in this folder); the app
// only checks that the task succeeded, so it carries nothing.
package com.google.firebase.iid;

public class InstanceIdResult {
    InstanceIdResult() {
    }
}
