package com.mirero.ecloud.controller;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mirero.ecloud.AlbumViewActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IContactViewCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.EmployeeScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

/**
 * Controller of a contact's card. It fills the card from the organisation data (OrganizationDAO);
 * for a user whose details were never fetched, or changed since, it asks the service for them and
 * fills the card again when they arrive. It keeps the favourite (common contact) flag of the user,
 * locally and on the server (roaming data), and starts a call, a chat or an entry in the phone's
 * address book.
 */
public class IMEmployeeViewController {

	/** Roaming data type of the favourite contacts, and its add and remove operations. */
	private static final int ROAM_FAVORITE_CONTACT = 1;
	private static final int ROAM_ADD = 1;
	private static final int ROAM_REMOVE = 2;

	private EmployeeScreen screen;
	private Context context;
	private OrganizationDAO dao;
	private Employee employee;
	private Bitmap albumBitmap;
	private int userid;
	private int contactid;
	private boolean requestInfo = false;
	private boolean bound = false;
	private ICommunicationService iCommunicationService;
	private Handler handler = new Handler(Looper.getMainLooper());

	private IContactViewCallback.Stub mCallback = new IContactViewCallback.Stub() {

		@Override
		public void onGetContactInfo(int result) throws RemoteException {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			});
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerContactView(mCallback);
				if (requestInfo) {
					requestInfo = false;
					iCommunicationService.getContactInfo(contactid, 0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/** The screen is the activity showing the card. */
	public IMEmployeeViewController(EmployeeScreen screen) {
		this.screen = screen;
		this.context = (Context) screen.getUiScreen();
		this.dao = OrganizationDAO.getInstance();
	}

	/** userid is the logged-in user, contactid the user of the card. */
	public void initialize(int userid, int contactid) {
		this.userid = userid;
		this.contactid = contactid;
		Intent intent = new Intent(context, CommunicationService.class);
		bound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterContactView(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (bound) {
			context.unbindService(mServiceConnection);
			bound = false;
		}
	}

	/** Fills the card from the stored details of the user. */
	public void initData() {
		employee = dao.getEmployee(contactid);
		if (ECloudApp.i().GetCurrnetLang() == 0) {
			screen.setUserName(employee.getUsername());
		} else if (!TextUtils.isEmpty(employee.getUsernameEn())) {
			screen.setUserName(employee.getUsernameEn());
		} else {
			screen.setUserName(employee.getUsercode());
		}
		screen.setSex(employee.getSex() == 1 ? R.drawable.female : R.drawable.male);
		screen.setDept(employee.getDeptname());
		screen.setPosition(employee.getPosition());
		screen.setPhone(employee.getPhone());
		screen.setEmail(employee.getEmail());
		screen.setUserCode(employee.getUsercode());
		screen.setTel(employee.getTel());
		screen.setSign(employee.getSign());
		screen.SetAddress(employee.getAddress());
		screen.setFax(employee.getFax());
		screen.setFavorite(dao.isFavorite(userid, contactid));
		if (contactid == userid) {
			// No chat and no common contact with oneself.
			screen.hiddenButton();
		}
		screen.hiddenUserInfo(employee.getHideType());
		setAlbum();

		// Details never fetched (0) or changed since (2): ask the server, the callback fills the card again.
		if (employee.getInitialize() != 1) {
			if (iCommunicationService != null) {
				try {
					iCommunicationService.getContactInfo(contactid, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				requestInfo = true;
			}
		}
	}

	/**
	 * Shows the user's downloaded picture, or the default avatar for their sex and presence.
	 * When the server holds a newer picture, the service is asked to download it.
	 */
	public void setAlbum() {
		int sex = employee != null ? employee.getSex() : 0;
		Bitmap bitmap = null;
		if (FileHelper.isSDCardMounted()) {
			bitmap = FileHelper.readUserAlbum(contactid, 160, 120, 1);
		}
		if (bitmap != null) {
			albumBitmap = ImageUtil.toRoundCorner(bitmap, 5f);
			screen.setAlbum(albumBitmap);
		} else {
			albumBitmap = null;
			screen.setAlbumRes(ImageUtil.getUserStatusRes(contactid, sex));
		}
		int serverAlbum = dao.getSerAlbumUpdateTime(contactid);
		int localAlbum = dao.getAlbumUpdateTime(contactid);
		if (serverAlbum > localAlbum && iCommunicationService != null) {
			try {
				iCommunicationService.getContactInfo(contactid, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/** Opens the user's picture full size, when one is downloaded. */
	public void viewAlbum() {
		if (albumBitmap != null && employee != null) {
			Intent intent = new Intent(context, AlbumViewActivity.class);
			intent.putExtra(AlbumViewActivity.CONTACTID, contactid);
			intent.putExtra(AlbumViewActivity.CONTACTNAME, employee.getUsername());
			intent.putExtra(AlbumViewActivity.ALBUMNAME, employee.getLocalalbum());
			intent.putExtra(AlbumViewActivity.ALBUM, employee.getAlbum());
			context.startActivity(intent);
		}
	}

	/**
	 * isFavorite is the state shown: a favourite is removed from the common contacts, any other
	 * user added. The change is also sent to the server as roaming data.
	 */
	public void changeFavorite(boolean isFavorite) {
		int[] ids = new int[] { contactid };
		if (isFavorite) {
			dao.removeFavorite(userid, contactid);
			roamDataEdit(ROAM_REMOVE, ids);
			ECloudApp.i().SetIsFreqConChanged(true);
			screen.changeFavorite(false);
		} else {
			dao.add2Favorite(userid, contactid);
			roamDataEdit(ROAM_ADD, ids);
			screen.changeFavorite(true);
			ECloudApp.i().SetIsFreqConChanged(true);
		}
	}

	private void roamDataEdit(int operation, int[] ids) {
		if (iCommunicationService == null) {
			return;
		}
		try {
			iCommunicationService.RoamDataEdit(ROAM_FAVORITE_CONTACT, operation, ids);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Dials the office telephone of the user. */
	public void showHomeCall() {
		if (employee != null) {
			dial(employee.getTel());
		}
	}

	/** Dials the mobile phone of the user. */
	public void showPhoneCall() {
		if (employee != null) {
			dial(employee.getPhone());
		}
	}

	private void dial(String number) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Opens the one-to-one chat with the user. */
	public void sendMessage() {
		if (employee == null) {
			return;
		}
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatid", String.valueOf(contactid));
		intent.putExtra("chattype", 0);
		intent.putExtra("subject", employee.getUsername());
		context.startActivity(intent);
	}

	/** Opens the phone's "new contact" screen filled with the user's name, phones, mail and position. */
	public void addToBook() {
		if (employee == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, employee.getUsername());
		if (!TextUtils.isEmpty(employee.getPhone())) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, employee.getPhone());
			intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		}
		if (!TextUtils.isEmpty(employee.getTel())) {
			intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, employee.getTel());
			intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		}
		if (!TextUtils.isEmpty(employee.getEmail())) {
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL, employee.getEmail());
		}
		if (!TextUtils.isEmpty(employee.getDeptname())) {
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY, employee.getDeptname());
		}
		if (!TextUtils.isEmpty(employee.getPosition())) {
			intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, employee.getPosition());
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
