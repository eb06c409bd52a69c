/*
 * Login form that hashes the entered password with SHA-256 into lowercase hex. It posts the hash
 * with the user id and a fixed company code to the login endpoint and passes this activity to
 * LoginCallback for the response. Empty fields show a toast instead, and back simply finishes the
 * screen.
 */
package com.eldazo.scanner.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldazo.exocobio.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import app.scanner.LoginCallback;

import api.ApiClientFactory;
import api.ApiService;

public class loginActivity extends Activity {

    public EditText usernameInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exocobio_login);

        // UI 요소 초기화
        usernameInput = findViewById(R.id.editTextUsername);
        passwordInput = findViewById(R.id.editTextPassword);
        loginButton = findViewById(R.id.buttonLogin);
        errorText = findViewById(R.id.incorrectId);

        // 로그인 버튼에 클릭 리스너 추가
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String encryptedPassword = null;
                try {
                    // A SHA-256 digest is 32 bytes, so the builder is sized for 64 hex characters.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] hash = digest.digest(password.getBytes(StandardCharsets.UTF_8));
                    StringBuilder hexString = new StringBuilder(2 * hash.length);
                    for (byte b : hash) {
                        // Masking with 0xff reads the byte as unsigned, and a single digit gets a
                        // leading zero: byte -1 becomes "ff" and byte 10 becomes "0a".
                        String hex = Integer.toHexString(0xff & b);
                        if (hex.length() == 1) {
                            hexString.append('0');
                        }
                        hexString.append(hex);
                    }
                    encryptedPassword = hexString.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The raw password is used only for the emptiness test; only its hex hash is
                // passed on.
                if (!username.isEmpty() && !password.isEmpty() && encryptedPassword != null) {
                    doLoginAction(username, encryptedPassword);

                } else {

                    Toast.makeText(loginActivity.this, "아이디와 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                    // 입력 필드가 비어있을 경우에 대한 처리
                }
            }
        });
    }

    /**
     * enqueue sends the request asynchronously, and LoginCallback handles the outcome, not this
     * method.
     */
    private void doLoginAction(String username, String password) {
        HashMap<String, Object> doPostData = new HashMap<>();
        doPostData.put("userId", username);
        doPostData.put("userPwd", password);
        doPostData.put("cmpnyCd", "SAMPLE_VERIFY");

        ApiService baseData = ApiClientFactory.getClient("https://api.example/").createService();
        baseData.post("/mobileapi/v1/auth/login", doPostData).enqueue(new LoginCallback(loginActivity.this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
