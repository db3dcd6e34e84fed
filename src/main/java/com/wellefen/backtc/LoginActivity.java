package com.wellefen.backtc;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.kakao.auth.Session;
import com.kakao.auth.SessionCallback;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.util.exception.KakaoException;
import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.common.FacebookMeCallback;
import com.wellefen.backtc.common.KaKaoMeCallback;
import com.wellefen.backtc.common.KakaoLogin;
import com.wellefen.backtc.common.Pref;
import com.wellefen.backtc.dbvo.UserVo;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login screen for Facebook, Kakao and Google+. When Pref already records a logon, it leaves
 * through onBackPressed.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Request code for Google connection resolution. onActivityResult checks it.
     */
    private static final int PLUS_REQUEST_CODE_RESOLVE_ERR = 9000;
    private GoogleApiClient mPlusClient; // Google API Client를 사용할 때 사용합니다.

    LinearLayout facebookLogin;        // 페이스북 로그인 버튼

    // 페이스북 로그인 여부를 알기 위해서 발급 받는 CallbackManager 입니다.
    private CallbackManager callbackManager;

    // 페이스북 로그인 확인 키 입니다. requestCode 라고 생각하시면 됩니다.
    private final int FACEBOOK_LOGIN = 0xface;

    private AccessToken accessToken;
    private LoginManager loginManager;
    private LinearLayout loginLayout;

    // 카카오톡 로그인 확인 키 입니다. requestCode 라고 생각하시면 됩니다.
    private final int KAKAO_LOGIN = 1;

    Intent moveIntent;
    /**
     * KaKao Talk Login Method
     */
    // 카카오톡 Session Callback 객체
    private final SessionCallback kakaoCallback = new KaKaoSessionStatusCallback();
    // 카카오톡 로그인 버튼
    LoginButton kakaoLogin;
    // 카카오톡 현재 세션 객체
    private Session kakaoSession;

    /**
     * 구글 플러스 로그인에서 발생하는 커넥션의 결과값
     *
     */
    private ConnectionResult mConnectionResult;

    SignInButton googlePlusLogin;

    /**
     * Counts reconnect attempts made after a resolution result. onActivityResult stops at 2, and a
     * click on the Google button resets it to 0.
     */
    private int plusReconnectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // 페이스북 로그인 버튼 입니다.
        facebookLogin = (LinearLayout) findViewById(R.id.facebook);
        // 페이스북 현재 세션 객체(access token)
        accessToken = AccessToken.getCurrentAccessToken();
        // 페이스북 콜백매니저 객체를 생성해줍니다.
        callbackManager = CallbackManager.Factory.create();
        // 페이스북 로그인 매니저 매니저 객체입니다.
        loginManager = LoginManager.getInstance();

        log.info("accessToken : " + accessToken);

        //페이스북 토큰이 있는데 기간이 지나면 로그인 버튼 보임
        if (accessToken != null && accessToken.isExpired()) {
            // An expired Facebook token clears the shared logon flag and user info. initLogin then
            // shows the login buttons.
            Pref.setLogon(false);
            Pref.setUserInfo(null);
        }

        moveIntent = new Intent(this, DivisionActivity.class);

        kakaoLogin = (KakaoLogin) findViewById(R.id.kakao);
        kakaoSession = Session.getCurrentSession();


        // The client is kept in a static field. mPlusClient is the same instance, so connect and
        // disconnect calls here act on the shared client.
        Constants.googleApiClient = new GoogleApiClient.Builder(LoginActivity.this)
                .addConnectionCallbacks(LoginActivity.this)
                .addOnConnectionFailedListener(LoginActivity.this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // GoogleApiClient 의 인스턴스를 생성해 줍니다.

        mPlusClient = Constants.googleApiClient;

        googlePlusLogin = (SignInButton) findViewById(R.id.googlePlus);
        googlePlusLogin.setSize(SignInButton.SIZE_WIDE);

        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes any progress dialog left open when the screen was left for a provider login.
        dismissProgressDialog();
        // Runs on every resume, so the screen closes as soon as a login has set the logon flag.
        initLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnecting here means onConnected fires again only after a new connect().
        if (mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }

    }


    // 로그인 상태이면 다음 화면으로 이동하고, 아니면 로그인 버튼들을 초기화한다.
    private void initLogin() {
        log.info("---> " + Pref.isLogon());
        if (Pref.isLogon()) {
            moveNextScreen();


        } else {
            //Pref.isLogon() == false
            loginLayout.setVisibility(View.VISIBLE);
            facebookInit();
            kakaoInit();
            googlePlusInit();
        }
    }

    // 페이스북에서 프로파일(데이터)를 가져오는 부분입니다.
    private void getFacebookProfile() {
        // 페이스북에서 SDK에서 제공해주는 GraphRequest 를 이용해서 정보 객체를 받기위해서
        // 로그인을 완료했을때 결과값의 콜백매서드입니다.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new FacebookMeCallback(this));

        // 어떤 데이터를 받을 것인지 정해주는 번들입니다.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday,age_range,link");
        request.setParameters(parameters);

        // 설정한 요청정보를 비동기방식으로 출력합니다.
        request.executeAsync();
    }

    /**
     * Google 데이터 처리 부분입니다.
     */

    @Override
    public void onConnected(Bundle bundle) {
        // 구글 플러스에서 데이터를 가져오기 위해서 getProfileInformation을 실행시킵니다.
        log.info("google plus onConnected");

        dismissProgressDialog();

        // When started with the logout extra, a connection clears the Google account instead of
        // reading the profile.
        boolean googlelogout = getIntent().getBooleanExtra("logout",false);
        if(googlelogout){
            googlePlusLogout();
        }else{
            getProfileInformation();
        }
    }

    /**
     * 구글 로그인 회원정보 가져오기(이름, 아이디, 이메일, 성별, 프로필이미지)
     **/
    private void getProfileInformation() {
        try {
            // If no current person is returned, nothing happens and the screen stays open.
            if (Plus.PeopleApi.getCurrentPerson(mPlusClient) != null) {
                // 현재 활성화 되어있는 Person 1명의 데이터를 가져오는 부분입니다.
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mPlusClient);


                String id = currentPerson.getId(); // 사용자 아이디
                String personName = currentPerson.getDisplayName(); // 표시 이름
                try {
                    // Keeps only Hangul syllables, ASCII letters, digits and whitespace. If the
                    // name is null, the exception is swallowed and the name stays as it was.
                    String match = "[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]";
                    personName = personName.replaceAll(match, "");
                }catch (Exception e){
                }

                String personPhotoUrl = currentPerson.getImage().getUrl(); // 사용자 프로필이미지 OR 이미지 URL
                String email = Plus.AccountApi.getAccountName(mPlusClient); // 사용자 이메일


                // 성별의 경우 0 과 1로 값이 나오는데 받을때는 구글 SDK의 프로파일을 확인해서 숫자를 보고 구분해야합니다.
                // 프로파일에 타입이 선언되어 있기 때문에 getGender 로 타입을 받고 그때 int 값을 가져옵니다.
                String gender = null;
                // Gender stays null when Google reports neither male nor female.
                if (currentPerson.getGender() == Person.Gender.MALE) {
                    gender = "male";
                } else if (currentPerson.getGender() == Person.Gender.FEMALE) {
                    gender = "female";
                }

                // "G" is passed as the login type for Google users.
                UserVo user = new UserVo(id,
                        "G",
                        personName,
                        gender,
                        personPhotoUrl,
                        email);

                user.sendLoginInfo();
                moveNextScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 구글 로그아웃 부분
     */
    private void googlePlusLogout() {
        log.info("googlePlusLogout");
        if (mPlusClient.isConnected()) {
            // Only acts on a live connection. The reconnect that follows calls onConnected again.
            mPlusClient.clearDefaultAccountAndReconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // 구글 Client 접속이 해지되었을 때 실행합니다.
        log.info("google plus onConnectionSuspended");
        mPlusClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // 구글 Client 로그인 처리가 실패했을때 실행합니다.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, PLUS_REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // 혹시 에러가 났을때 여기서 에러값 제거후 다시 로그인 유도
                mPlusClient.connect();
            }
        }

        // Stored even when a resolution was started. The Google button then reuses it to start
        // resolution again instead of connecting.
        mConnectionResult = connectionResult;
    }

    /**
     * Next Screen
     * - 로그인 처리가 완료가 되고 이전 화면으로 돌아가는 메소드
     */
    public void moveNextScreen() {
        try{
            // Leaving goes through onBackPressed, and any exception from it is swallowed.
            onBackPressed();
        }catch(Exception e){}
    }

    /**
     * Facebook Login Method
     */
    private void facebookInit() {

        // 페이스북 콜백 응답을 수신하는 method를 정의합니다.
        // Login Button을 사용하면 페이스북 인증이 되고, 토큰 값들이 페이스북 라이브러리로부터 내려오는데,
        // 토큰값을 바탕으로 페이스북 계정 정보(이름, 이메일주소, 친구목록등)를 그래프API를 통해서 얻어오도록 코드를
        // 작성합니다.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // 로그인 버튼 클릭 후 발행되는 accessToken 지정(새로운 세션 획득)
                accessToken = loginResult.getAccessToken();

                // 기존 세션과 새로운 세션 정보를 활용해서 페이스북 액티비티 토큰을 체크해서 사용자의 정보를 가져옵니다.
                if (accessToken != null && !accessToken.isExpired()) {
                    getFacebookProfile();
                }
            }

            @Override
            public void onCancel() {
                // 페이스북 로그인 취소를 한 경우 실행됩니다.
            }

            @Override
            public void onError(FacebookException error) {
                // 페이스북 로그인 에러가 발생한 경우 실행됩니다.
            }
        });

        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 현재 AccessToken(약속된 식별자)를 가져옵니다. 없으면 로그인이 되어있지 않다는 뜻입니다.
                accessToken = AccessToken.getCurrentAccessToken();
                log.info("클릭");
                // 읽기 권한을 요청하며 로그인 창을 호출합니다.

                if (accessToken == null || accessToken.isExpired() == true) {

                    loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                }
            }
        });


    }

    private void googlePlusInit() {
        googlePlusLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while connected. With no stored failure it connects directly;
                // otherwise it retries the stored resolution.
                if (!mPlusClient.isConnected()) {
                    if (mConnectionResult == null) {
                        plusReconnectCount = 0;
                        showProgressDialog("Loading");
                        mPlusClient.connect();
                    } else {
                        try {
                            mConnectionResult.startResolutionForResult(LoginActivity.this, PLUS_REQUEST_CODE_RESOLVE_ERR);
                        } catch (IntentSender.SendIntentException e) {
                            // Try connecting again.
                            mConnectionResult = null;
                            mPlusClient.connect();
                        }
                    }
                }
            }
        });
    }

    /**
     * KaKao Talk Login Method
     */

    // 카카오톡 세션 콜백을 등록하고, 닫혀 있지 않은 세션을 엽니다.
    private void kakaoInit() {
        // Kakao Talk Session 추가 및 Open (Session은 한번에 하나만 Open 됩니다.)
        kakaoSession.addCallback(kakaoCallback);

        // The session is opened only when it is not closed, with a progress dialog shown until
        // onResume or onConnected dismisses it.
        if (!kakaoSession.isClosed()) {
            showProgressDialog("Loading");
            kakaoSession.implicitOpen();
        }

    }

    private class KaKaoSessionStatusCallback implements SessionCallback {

        @Override
        public void onSessionOpened() {
            log.info("KaKaoSessionStatusCallback onSessionOpened");
            UserManagement.requestMe(new KaKaoMeCallback(LoginActivity.this));
        }

        @Override
        public void onSessionClosed(KakaoException exception) {
            log.info("KaKaoSessionStatusCallback onSessionClosed");
            // Refreshes the held session after a close, so the next kakaoInit works on the current
            // one.
            kakaoSession = Session.getCurrentSession();
        }

        @Override
        public void onSessionOpening() {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        dismissProgressDialog();

        log.info("requestCode" + requestCode);
        log.info("resultCode" + resultCode);
        // 로그인 타입별로 결과 콜을 받습니다.
        if (requestCode == FACEBOOK_LOGIN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == KAKAO_LOGIN) {
            // KaKao Talk Login onActivityResult
            // 카카오톡 Session Open 결과를 Session 객체로부터 넘겨주기 위함
            Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == PLUS_REQUEST_CODE_RESOLVE_ERR){

            mConnectionResult = null;
            // Allows at most two reconnects, for counts 0 and 1, after resolution results until
            // the button resets the counter.
            if(plusReconnectCount<2) {
                mPlusClient.connect();
                plusReconnectCount++;
            }

        }
        // Always runs, whichever branch handled the result.
        super.onActivityResult(requestCode, resultCode, data);

    }


}
