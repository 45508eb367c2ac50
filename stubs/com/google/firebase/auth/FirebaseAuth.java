// Stand-in for Firebase Auth's FirebaseAuth (not served); only the members this app calls.
// Signs in only with the code that PhoneAuthProvider sent for the verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] pending = credential.verificationId == null ? null : PhoneAuthProvider.PENDING.get(credential.verificationId);
        if (pending == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_ID", "Unknown verification id"));
        }
        if (!pending[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The SMS code is wrong"));
        }
        PhoneAuthProvider.PENDING.remove(credential.verificationId);
        currentUser = new FirebaseUser(pending[0]);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
