/*
 * Screen that registers a new device. On submit it checks the site name, SIM number and password
 * fields in order, and stops at the first failure with an error toast. When all checks pass, it
 * builds a Site from the inputs and compares its SIM number with those in the list loaded from
 * SessionManager in onCreate. A new number is appended, the whole list is saved as JSON and the
 * screen closes, while a known number closes the screen without saving. Views are fetched through
 * findViewCached, which keeps a per-activity map from id to view.
 */
package tech.lorvirio.alarm.Activity.PhoneVerif;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.valdesekamdem.library.mdtoast.MDToast;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.List;

import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.ViewIds;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.SessionManager;
import tech.lorvirio.alarm.session.StatusBarHelper;

public final class VerificationPhone extends AppCompatActivity {
    /**
     * Holds the last toast built by the click handler, and each check replaces it before calling
     * show.
     */
    public MDToast mdToast;
    /**
     * Set to a fresh Site once every check passes, then filled from the inputs.
     */
    private Site device;
    /**
     * Loaded once in onCreate and appended to on a successful add. The submit handler calls size()
     * on it, so it must not be null.
     */
    private List<Site> devices;
    /**
     * Created on the first findViewCached call rather than at construction.
     */
    private HashMap<Integer, View> viewCache;

    // Looks up a view by id once and caches it for later calls
    public View findViewCached(int viewId) {

        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = viewCache.get(viewId);

        // A null lookup result is stored too, but get then returns null again, so later calls
        // retry findViewById.
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    public final MDToast getMdToast() {
        return mdToast;
    }

    public final List<Site> getDevices() {
        return devices;
    }

    public final Site getDevice() {
        return device;
    }

    public final void setMdToast(MDToast toast) {
        mdToast = toast;
    }

    public final void setDevice(Site site) {
        device = site;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_phone);
        StatusBarHelper.setStatusBarColor(this, R.color.grey_20);
        // This must run before any tap on submit, because the handler reads and appends to this
        // list.
        devices = SessionManager.getSites();

        // The checks run in the order name, SIM number, password presence, then password length.
        // The first failing check shows its toast and returns, so each tap shows at most one
        // validation error.
        findViewCached(ViewIds.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EditText siteName = (EditText) VerificationPhone.this.findViewCached(ViewIds.siteName);

                // invalid means the field fails its check and an error must be shown.
                boolean invalid = true;
                if (siteName.getText().toString() != null) {
                    // Whitespace counts as content, so a name made of a single space passes.
                    invalid = siteName.getText().toString().length() == 0;
                }

                if (invalid) {
                    VerificationPhone.this.setMdToast(MDToast.makeText(VerificationPhone.this.getApplicationContext(),
                            "Veuillez saisir le nom de votre appareil", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    VerificationPhone.this.getMdToast().show();
                    return;
                }

                EditText receiver = (EditText) VerificationPhone.this.findViewCached(ViewIds.receiver);

                invalid = true;
                if (receiver.getText().toString() != null) {
                    invalid = receiver.getText().toString().length() == 0;
                }

                if (invalid) {
                    VerificationPhone.this.setMdToast(MDToast.makeText(VerificationPhone.this.getApplicationContext(),
                            "Veuillez saisir le numéro de SIM de votre appareil", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    VerificationPhone.this.getMdToast().show();
                    return;
                }

                // The view with this id must be a TextInputEditText, or the cast throws
                // ClassCastException.
                AppCompatEditText password = (TextInputEditText) VerificationPhone.this.findViewCached(ViewIds.password);
                invalid = true;
                if (String.valueOf(password.getText()) != null) {
                    invalid = String.valueOf(password.getText()).length() == 0;
                }

                if (invalid) {
                    VerificationPhone.this.setMdToast(MDToast.makeText(VerificationPhone.this.getApplicationContext(),
                            "Veuillez saisir votre mot de passe actuel", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    VerificationPhone.this.getMdToast().show();
                    return;
                }

                invalid = true;
                if (String.valueOf(password.getText()) != null) {
                    // Length is counted in chars, so abc12 (5) is rejected and abc123 (6) passes.
                    invalid = String.valueOf(password.getText()).length() < 6;
                }

                if (invalid) {
                    VerificationPhone.this.setMdToast(MDToast.makeText(VerificationPhone.this.getApplicationContext(),
                            "Votre mot de passe doit contenir au moins 6 caractères", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                    VerificationPhone.this.getMdToast().show();
                    return;
                }

                // The password text is stored as the Site's code, and the name and number are
                // copied exactly as typed, with no trimming.
                VerificationPhone.this.setDevice(new Site());
                Site newDevice = VerificationPhone.this.getDevice();
                newDevice.setSiteName(siteName.getText().toString());
                newDevice.setPhone(receiver.getText().toString());
                newDevice.setCode(String.valueOf(password.getText()));
                List<Site> sites = VerificationPhone.this.getDevices();

                // Both branches add and save the device the same way; only a non-empty list needs
                // the duplicate scan.
                if (sites.size() > 0) {
                    // Reject a device whose SIM number is already registered
                    boolean exist = false;
                    // The loop does not stop at a match, so if several stored entries share the
                    // number, a toast is built and shown for each one.
                    for (Site existing : sites) {
                        String phone = existing.getPhone();

                        // This is exact string equality, so 0612 and 0612 with a trailing space
                        // count as different devices.
                        if (phone.equals(receiver.getText().toString())) {
                            VerificationPhone.this.setMdToast(MDToast.makeText(VerificationPhone.this.getApplicationContext(),
                                    "Cet appareil existe déjà", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                            VerificationPhone.this.getMdToast().show();
                            exist = true;
                        }
                    }

                    if (exist) {
                        // A duplicate closes the screen and leaves the saved list unchanged.
                        VerificationPhone.this.finish();
                    } else {
                        sites.add(newDevice);
                        // The whole list, not just the new entry, is passed to Gson's toJson and stored under
                        // MRECEIVERList.
                        SessionManager.getInstance().setPref(VerificationPhone.this, "MRECEIVERList",
                                new Gson().toJson(VerificationPhone.this.getDevices()));

                        VerificationPhone.this.setMdToast(MDToast.makeText(VerificationPhone.this.getApplicationContext(),
                                "Cet appareil a été ajouté avec succès", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                        VerificationPhone.this.getMdToast().show();
                        // The toast was built with the application context rather than with this
                        // activity, which finish() is about to destroy.
                        VerificationPhone.this.finish();
                    }
                } else {
                    // An empty list skips the scan, so the first device is always accepted once
                    // its fields pass the checks.
                    sites.add(newDevice);
                    SessionManager.getInstance().setPref(VerificationPhone.this, "MRECEIVERList",
                            new Gson().toJson(VerificationPhone.this.getDevices()));
                    VerificationPhone.this.setMdToast(MDToast.makeText(VerificationPhone.this.getApplicationContext(),
                            "Cet appareil a été ajouté avec succès", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                    VerificationPhone.this.getMdToast().show();
                    VerificationPhone.this.finish();
                }
            }
        });
    }
}
