/*
 * Registers a user key through the native OCRIMG.RealCodeScanRegister call and keeps the key in
 * the app's private shared preferences. The constructor reads a stored "UserKey" and, if one is
 * present, registers it at once. startRegistration picks a mode from the static status and runs a
 * RegisterTask, whose result is passed back into registerKey with registerPending set. A
 * successful task result of 0 leads to downloadDictionary. Errors and download outcomes reach the
 * CameraController through setOutputPath, and readiness through startScan.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.File;

import jp.solnono.ocr.jni.OCRIMG;

/**
 * リアルコード登録クラス
 */
public class RegistrationManager {

	private String serverHost;
	private String serverPath;
	private String userKeyText;
	/**
	 * Both are filled from the native result array by registerKey; an errorCode of 1 makes
	 * downloadDictionary skip the dictionary step.
	 */
	private int errorCode, resultFlag;

	/** 登録中区分 */
	public static int status;
	/** 登録タスクから結果を受け取ったかのフラグ */
	private boolean registerPending;

	/** 登録失敗時のリトライ回数 */
	public int retryCount = 0;
	private final Context context;
	private final String userKey;
	private final CameraController callback;

	/** 登録動作を別スレッドで実行 */
	private RegisterTask registerTask;

    /**
     * Handed to each new RegisterTask, so it must be set before startRegistration to have any
     * effect.
     */
    public String dictionaryPath = null;

	/**
	 * 登録／ユーザキー発行 コンストラクタ
	 */
    public RegistrationManager(final Context context,
                               final CameraController callback) {

        this.context = context;
        this.callback = callback;

		// ユーザーキー取得
        userKey = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getString("UserKey", null);

		// Left false here, so registering a stored key from the constructor never starts the
		// dictionary download.
		this.registerPending = false;
		// 未登録
		if (userKey == null) {
			// status is static, so every instance reads and writes the same registration state.
			status = STATUS_UNREGISTER_HV;
		} else {

            // This can start a retry task, through startRegistration, before the constructor
            // returns.
            registerKey(userKey);

		}
	}

	/**
	 * エラーメッセージを通知します。
	 *
	 * @param code
	 *            エラーコード（8のみ専用のメッセージ）
	 */
	private void showError(int code) {
		String message;
		// Only code 8 gets its own fixed message; 9 and every other code report the generic text
		// "registerFail".
		if (code == 8) {
			message = "\u767b\u9332\u6570\u306f\u8a2d\u5b9a\u6570\u3088\u308a\u30aa\u30fc\u30d0\u30fc\u3057\u307e\u3057\u305f(ErrorCode=8)\u3002";
		} else {
			message = "registerFail";
		}

		// With no callback the message is dropped.
		if (this.callback != null) {
			this.callback.setOutputPath(message);
		}
	}

	/** 辞書コピー（ダウンロード）処理 */
	private void downloadDictionary() {
		// 辞書コピー
        if ((this.errorCode != 1)
                && !StorageUtil.getStorageDir(this.context).equals("")) {
            StorageUtil.getStorageDir(this.context);

            // The storage directory string is joined directly to "downloads" with no separator
            // added.
            File dir = new File(StorageUtil.getStorageDir(this.context) + "downloads");
            if (!dir.exists()) {
                // 辞書ダウンロードフォルダが存在しなければ作成
                dir.mkdirs();
            }
            // インストールを行う辞書のパス
            final File zipFile = new File(dir.toString() + "/ocrdic.zip");

            // 1.辞書データがインストールされていなければインストールを開始
            if (!StorageUtil.isDictionaryPresent(this.context)){

                // 辞書のダウンロード＆インストール
                new DownloadTask(
                        this.context, new DownloadTask.DownloadListener() {

                    // A failed download removes the partial zip and reports an empty output path
                    // to the callback.
                    @Override
                    public void onDownloadFailed() {

                        // ダウンロードし残った不要な辞書のzipを削除
                        zipFile.delete();

                        if (callback != null) {
                            callback.setOutputPath("");
                        }

                        StorageUtil.getStorageDir(context);
                    }

                    @Override
                    public void onDownloadCompleted() {
                        if (callback != null) {
                            callback.startScan();
                        }

                        StorageUtil.getStorageDir(context);

                    }
                }
                );
                zipFile.toString();


            }else{

                new Message();

                if (callback != null) {
                    callback.startScan();
                }
            }
        } else {
            // Reached when errorCode is 1 or no storage directory is available; scanning then
            // starts without any dictionary step.
            if (this.callback != null) {
                this.callback.startScan();
            }
        }
    }

	/**
	 * Status values: 0 unregistered, 1 registered or pending, 2 awaiting a retry.
	 */
	private static final int STATUS_UNREGISTER_HV = 0;
	private static final int STATUS_PENDING_HV = 1;
	private static final int STATUS_REGISTER_XXX_HV = 2;

	/**
	 * リアルコード動作登録を開始／再開します。
	 */
	public void startRegistration() {
		int mode;
		// Status 0 maps to task mode 0 and statuses 1 and 2 map to mode 1; any other value returns
		// without starting a task.
		switch (status) {
		case STATUS_UNREGISTER_HV:
			mode = 0;
			break;
		case STATUS_PENDING_HV:
		case STATUS_REGISTER_XXX_HV:
			mode = 1;
			break;
		default:
			return;
		}

		this.registerTask = new RegisterTask(this.context, new RegisterTask.RegisterListener() {

			@Override
			public void onResult(String userKey) {

				// Marks that the next registerKey call came from a task. It is never cleared here,
				// so later calls are also treated as task results.
				registerPending = true;

				registerKey(userKey);

			}
		});
		// The mode and dictionary path are set before execute so the task sees them.
		this.registerTask.setMode(mode);
		this.registerTask.setDictionaryPath(this.dictionaryPath);
		this.registerTask.execute(new String[] { this.serverHost, this.serverPath });
	}

	/**
	 * ユーザキーを保存し辞書登録を行う
	 *
	 * @param userKey ユーザキー
	 */
	@SuppressLint("ApplySharedPref")
	public void registerKey(String userKey) {
        // Status is reset first, so a null (cancelled) key leaves the state unregistered.
        status = STATUS_UNREGISTER_HV;
		if (userKey == null) {
			// キャンセル
			return;
		}

		int result_len = 3;
        int key_len = 128;

		//戻り値
		int[] result = new int[result_len];
		// ユーザーキー
		byte[] key = new byte[key_len];
		// 拡張キー（未使用）
		byte[] ext_key = new byte[20];
		// ホスト名
		byte[] host = new byte[100];
		// ドメイン
		byte[] domain = new byte[256];

		// ユーザーキーの引き受け（Bytesオブジェクト）
		byte[] uk = userKey.getBytes();

        // The length argument is the String's char count, passed with the default-charset bytes of
        // the key.
        int ret = OCRIMG.RealCodeScanRegister(this.context, uk, userKey.length(),
				result, key, ext_key, host, domain);
		// 戻り値内容利用準備
		int registerResult = result[2];
		this.errorCode = result[1];
		this.resultFlag = result[0];
		// trim() also strips the NUL padding of the 128-byte buffer, since NUL is below a space.
		this.userKeyText = new String(key).trim();
		String domainText = new String(domain);
		String extKeyText = new String(ext_key);
		String hostText = new String(host);

		// A return value of zero or less is the failure path; a positive value falls through to
		// saving the key.
		if (ret <= 0) {
            switch (registerResult) {
                case 8:
                case 0:
                case 1:
                case 2:
                    // エラーメッセージ表示
                    showError(registerResult);
                    break;

                // retryCount is shared with case 4. With counts 0 to 3 a retry starts, and the
                // fifth consecutive result of 3 shows error 9. A retry spent here also uses up
                // case 4's single retry.
                case 3:
                    // 登録再リトライ
                    if (retryCount >= 4) {
                        // リトライ回数を４とする
                        // エラーメッセージ表示
                        showError(9);
                    }else{
                        // リトライ回数加算
                        retryCount++;
                        // Status 2 makes startRegistration pick mode 1 for this retry.
                        status = STATUS_REGISTER_XXX_HV;
                        startRegistration();
                    }
                    break;
                case 4:
                    // 登録再リトライ
                    if (retryCount >= 1) {
                        // エラーメッセージ表示
                        showError(9);
                    }else{
                        // リトライ回数加算
                        retryCount++;
                        // Status is still 0 from the reset at the top, so this retry runs in mode
                        // 0.
                        startRegistration();
                    }
                    break;
                default:
                    showError(9);	//登録失敗
                    break;
            }

			// This runs after the switch and overwrites the status a retry set. A return value of
			// -3 leaves status 2, and any other failure sets 0.
			if (ret == -3) {
                status = STATUS_REGISTER_XXX_HV;
			} else {
                status = STATUS_UNREGISTER_HV;
			}

			return;
		}

		// Only a task result with registration result 0 downloads the dictionary; a stored key
		// from the constructor never does.
		if (this.registerPending) {
			// 登録タスク経由で成功した場合は辞書コピー
			if (registerResult == 0) {
				downloadDictionary();
			}
		}

		Context context = this.context;
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// commit() writes synchronously, and its boolean result is ignored.
		editor.putString("UserKey", userKey);
		editor.commit();

		// A successful registration sets status 1, so the next startRegistration uses mode 1.
		status = STATUS_PENDING_HV;
	}

}
