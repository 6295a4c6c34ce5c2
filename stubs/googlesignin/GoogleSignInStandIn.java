// Stand-in for Google sign-in and the access tokens of Google Play services, which are not available
// here (no Google account, no Play services app; under Robolectric the real play-services-auth can
// neither show its sign-in screen nor fetch a token). It does what the sign-in screen does on success
// (the account becomes the last signed-in account of the real GoogleSignIn, with the scopes granted,
// and the screen's result intent is returned) and gives that account an access token, which the Drive
// stand-in (driveserver.DriveServer) accepts as the account's key. The account and token are plain:
// nothing is checked with Google.
package googlesignin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public final class GoogleSignInStandIn {
    private static final String TOKEN_PREFIX = "stand-in-token:";

    private GoogleSignInStandIn() {
    }

    /**
     * Signs the account in with the scopes granted, as the sign-in screen does, and returns the
     * intent that screen hands back to onActivityResult.
     */
    public static Intent signIn(Context context, String email, Scope... grantedScopes) {
        // zaa is the library's own (minified) account factory; zbn keeps the last signed-in account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(email, null, email, email, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, email, new HashSet<>(Arrays.asList(grantedScopes)));
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        if (grantedScopes.length > 0) {
            options.requestScopes(grantedScopes[0], Arrays.copyOfRange(grantedScopes, 1, grantedScopes.length));
        }
        zbn.zbc(context).zbe(options.build(), account);
        Intent result = new Intent();
        result.putExtra("googleSignInAccount", account);
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        return result;
    }

    /** Forgets the signed-in account. */
    public static void signOut(Context context) {
        zbn.zbc(context).zbd();
    }

    /** The access token of the account, given only while that account is signed in. */
    public static String getToken(Context context, Account account) throws GoogleAuthException {
        GoogleSignInAccount signedIn = zbn.zbc(context).zba();
        if (account == null || signedIn == null || !account.name.equals(signedIn.getEmail())) {
            throw new GoogleAuthException("Account not signed in");
        }
        return TOKEN_PREFIX + account.name;
    }

    /** A GoogleAccountCredential for these OAuth 2 scopes whose token comes from {@link #getToken}. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new Credential(context, "oauth2:" + String.join(" ", scopes));
    }

    static final class Credential extends GoogleAccountCredential {
        Credential(Context context, String scope) {
            super(context, scope);
        }

        @Override
        public String getToken() throws GoogleAuthException {
            return GoogleSignInStandIn.getToken(getContext(), getSelectedAccount());
        }
    }
}
