/*
 * Shows the registration agreement. onCreate reads the raw protocol resource into a string as
 * UTF-8 lines, then places it in the content TextView under the protocol title. Loading must come
 * first because bindContent reads protocolText.
 */
package com.fenvavo.run.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ProtocolActivity extends BaseActivity {
    public static String TAG = ProtocolActivity.class.getSimpleName();
    private String protocolText;

    public static Intent createIntent() {
        return new RouteBuilder("login.Protocol").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadProtocol();
        bindContent();
    }

    private void bindContent() {
        setTitle(getResources().getString(R.string.register_protocol_title));
        ((TextView) findViewById(R.id.content)).setText(protocolText);
    }

    /**
     * The stream is closed in finally even if reading throws; a failure while closing is only
     * logged.
     */
    private void loadProtocol() {
        InputStream inputStream = this.getResources().openRawResource(R.raw.protocol);
        try {
            protocolText = getString(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each line is appended followed by "\n", so "a\r\nb" becomes "a\nb\n" and an empty stream
     * yields "". A read error is logged, and the text read up to that point is returned.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
