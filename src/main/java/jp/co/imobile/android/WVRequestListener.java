package jp.co.imobile.android;

/**
 * 広告リクエスト状態の変更通知のイベントリスナー<br>
 */
public interface WVRequestListener
{
	/**
	 * 広告のリクエスト完了<br>
	 *
	 * @param result 成否
	 * @param view 広告のViewクラス
	 */
	public void onCompleted(AdRequestResult result, WV view);
	/**
	 * 広告のリクエスト失敗<br>
	 *
	 * @param result リクエスト失敗時の詳細<br>
	 * @param view 広告のViewクラス
	 */
	public void onFailed(AdRequestResult result, WV view);
}
