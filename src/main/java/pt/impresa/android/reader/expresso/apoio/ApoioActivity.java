/*
 * Offers support contacts: two buttons place a phone call to fixed numbers, and a third opens an
 * email chooser addressed to a fixed help address. A call goes through checkPermission, which
 * dials at once when CALL_PHONE is held. Otherwise it keeps the number in a field and asks for the
 * permission, first behind an explanation dialog when the system says one should be shown.
 * onRequestPermissionsResult then reads that field back to dial. The toolbar's back arrow acts as
 * the back key, and opening the screen sends one analytics screen event.
 */
package pt.impresa.android.reader.expresso.apoio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.reader.expresso.R;

public class ApoioActivity extends ExpressoActivity {
    /**
     * Number waiting on a permission answer; set only while CALL_PHONE is being requested, read by
     * onRequestPermissionsResult, and null otherwise.
     */
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apoio);
        ExpressoActionBar.builder(this)
                .withToolbar((Toolbar) findViewById(R.id.toolbar))
                .withTitleRes(R.string.title_activity_apoio)
                .withTypeface(Typeface.DEFAULT)
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());

        Button button_call_707 = (Button) findViewById(R.id.button_call_707);
        button_call_707.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission("707000000");
            }
        });
        Button button_call_21 = (Button) findViewById(R.id.button_call_21);
        button_call_21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission("+351210000000");
            }
        });
        Button button_email = (Button) findViewById(R.id.button_email);
        button_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email("help@support.example");
            }
        });
        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_apoio));
    }

    /**
     * Dials now when CALL_PHONE is held; otherwise stores the number and asks, so the call happens
     * only after a grant comes back through onRequestPermissionsResult.
     */
    private void checkPermission(String number) {
        // Clears any number left from an earlier request, so a late permission result cannot dial
        // a stale number.
        this.number = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            this.number = number;
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                new AlertDialog.Builder(this)
                        .setTitle("Permissão")
                        .setMessage("Para poder telefonar diretamente da aplicação, deverá permitir o uso do telefone no ecrã seguinte.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // CALL_PHONE_REQUEST_CODE must match the case in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(ApoioActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        CALL_PHONE_REQUEST_CODE);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE_REQUEST_CODE);
            }
        } else {
            // Passes the argument, not the field, which stays null on this path.
            call(number);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PHONE_REQUEST_CODE: {
                // Dials only on a grant; a denial, or the empty result array the platform gives
                // when the request is interrupted, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call(number);
                }
            }
            // Ends the case so it does not fall through to the default handler.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void call(String number) {
        // Null or blank input, such as a null field reaching onRequestPermissionsResult, shows an
        // invalid-number snackbar instead of dialing.
        if (number != null && !number.trim().isEmpty()) {
            // Removes every space so the tel: URI carries the digits together; for example "12 34"
            // becomes "1234".
            String phoneNumber = number.replaceAll(" ", "").trim();
            Intent call = new Intent(Intent.ACTION_CALL);
            call.setData(Uri.parse("tel:" + phoneNumber));
            PackageManager packageManager = getPackageManager();
            // Checks the permission again before starting ACTION_CALL, which the platform refuses
            // without it; without the grant only a snackbar is shown.
            int permission = packageManager.checkPermission(Manifest.permission.CALL_PHONE, getPackageName());
            if (permission == PackageManager.PERMISSION_GRANTED) {
                startActivity(call);
            } else {
                Snackbar.make(findViewById(R.id.content), "Sem permissão para telefonar.", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(findViewById(R.id.content), "Número de telefone inválido.", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void email(String email) {
        // Type message/rfc822 narrows the chooser to mail apps; EXTRA_EMAIL takes a String array,
        // hence the one-element array, and the body starts empty.
        Intent intentEmail = new Intent(Intent.ACTION_SEND);
        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Ajuda Expresso Online");
        intentEmail.putExtra(Intent.EXTRA_TEXT, "");
        intentEmail.setType("message/rfc822");
        startActivity(Intent.createChooser(intentEmail, "Enviar email:"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The up arrow is handled as back and reported as consumed; other items go to the parent.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
