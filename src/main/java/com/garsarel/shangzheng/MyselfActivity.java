/*
 * Profile screen: shows the saved avatar, phone and nickname, and lets the user change the
 * nickname or avatar, open other screens, or sign out. The values come from the shared preference
 * helper and the application object; initView wires the click handlers and then calls initData to
 * fill the views. Changing the avatar runs as a chain of activity results. showDialog picks a
 * target file, the camera result is written into it or the gallery image is copied into it, the
 * crop tool overwrites it, and the result is uploaded. photoFile, uri and photo are shared across
 * these steps. A nickname edit also returns through onActivityResult and reaches the server only
 * when it differs from the stored one.
 */
package com.garsarel.shangzheng;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.garsarel.shangzheng.bean.User;
import com.garsarel.shangzheng.network.Network;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.view.RoundImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 */
public class MyselfActivity extends BaseActivity {

    private RoundImageView ivAvatar;
    private TextView userPhone;
    private TextView changePassword;
    private TextView avatar;
    private TextView nicknameKey;
    private TextView nickname;
    private TextView about;
    private TextView feedback;
    private TextView logout;

    /**
     * The request codes 160 to 163 tell apart the results handled by the switch in
     * onActivityResult.
     */
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CAMERA_REQUEST = 161;
    private static final int CODE_RESULT_REQUEST = 162;
    /**
     * Suffix appended to the current time in milliseconds to name the photo file.
     */
    private static final String IMAGE_FILE_NAME = ".jpg";
    private static final int NICKNAME = 163;
    private Dialog dialog;
    private Dialog photoDialog;
    /**
     * Target of the camera capture, the gallery copy and the crop; set in showDialog and uploaded
     * by reviseUserPhoto.
     */
    private File photoFile;
    /**
     * Image source for the current step; after cropRawPhoto it points at photoFile, and after a
     * successful upload it is stored as the application's photo uri.
     */
    private Uri uri;
    /**
     * Cropped bitmap kept between setImageToHeadView and the upload response, which then shows it
     * in ivAvatar.
     */
    private Bitmap photo;
    /**
     * Crop output size in pixels; the crop is square because both values are 400.
     */
    private static int output_X = 400;
    private static int output_Y = 400;
    private SharePreferenceUtil mSpUtil;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myself);
        mSpUtil = mApplication.getSpUtil();
        initView();

    }

    private void initView() {
        avatar = (TextView) findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        nickname = (TextView) findViewById(R.id.nickname_value);
        nicknameKey = (TextView) findViewById(R.id.nickname_key);
        nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyselfActivity.this, SettingNicknameActivity.class);
                // The current nickname is read from nicknameKey, the view that initData fills with
                // the stored name.
                intent.putExtra("nickname", nicknameKey.getText().toString());
                // The edited name comes back in onActivityResult under request code NICKNAME.
                startActivityForResult(intent, NICKNAME);
            }
        });

        ivAvatar = (RoundImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
        userPhone = (TextView) findViewById(R.id.user_phote);
        changePassword = (TextView) findViewById(R.id.change_password);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        about = (TextView) findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            }
        });
        feedback = (TextView) findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        logout = (TextView) findViewById(R.id.text_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener is passed here, so the login flag is cleared and the login screen
                // opened without waiting for the sign-out result.
                mNetwork.postSignOut();
                MyApplication.getInstance().getSpUtil().setLoginStatus(false);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // These flags start login in a fresh task and clear the current one, so Back
                // cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        initData();
    }

    private void showPhotoDialog() {
        // The enlarged avatar dialog is sized to a square whose side is the screen width.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        photoDialog = new Dialog(this, R.style.customDialog);
        ImageView contentView = new ImageView(this);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        mSpUtil = mApplication.getSpUtil();
        String photo = mSpUtil.getPhoto();
        // The saved photo url is trimmed; a null or blank value falls back to the default avatar
        // drawable.
        if (photo != null) {
            photo = photo.trim();
        }
        if (contentView != null) {
            if (!TextUtils.isEmpty(photo)) {
                Picasso.with(this).load(photo).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(contentView);
            } else {
                contentView.setImageResource(R.drawable.avatar);
            }
        }
        photoDialog.setContentView(contentView);
        Window dialogWindow = photoDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = width;
        p.width = width;

        dialogWindow.setAttributes(p);
        photoDialog.show();
    }

    //初始化数据
    private void initData() {
        // The remote photo url is loaded first; a locally stored photo uri, when present, then
        // replaces it with the decoded bitmap, or with the default avatar if decoding fails.
        String photo = mSpUtil.getPhoto();
        if (photo != null) {
            photo = photo.trim();
        }
        if (ivAvatar != null) {
            if (!TextUtils.isEmpty(photo)) {
                // The image is cropped to 44 dp square, converted to pixels by DensityUtil.
                Picasso.with(this).load(photo).placeholder(R.drawable.avatar).centerCrop().resize(DensityUtil.dip2px(44),
                        DensityUtil.dip2px(44)).error(R.drawable.avatar).into(ivAvatar);
            } else {
                ivAvatar.setImageResource(R.drawable.avatar);
            }
        }
        Uri photoUri = mApplication.getUserPhotoUri();
        if (photoUri != null) {
            // getBitmapFromUri decodes the image on the calling thread.
            Bitmap bit = getBitmapFromUri(photoUri);
            if (bit != null) {
                ivAvatar.setImageBitmap(bit);
            } else {
                ivAvatar.setImageResource(R.drawable.avatar);
            }
        }
        String phone = mSpUtil.getPhone();
        if (phone != null) {
            userPhone.setText(phone);
        }

        String userNickName = mSpUtil.getNickName();
        if (userNickName != null) {
            userNickName = userNickName.trim();
            if (TextUtils.isEmpty(userNickName)) {
                // A blank nickname is shown as a fixed prefix followed by the user id; a null
                // nickname leaves the view untouched.
                userNickName = "用户1000" + mSpUtil.getUserId();
            }
            nicknameKey.setText(userNickName);
        }
    }

    /**
     * The target file is chosen before the dialog opens, so the camera and gallery flows both end
     * up writing to the same photoFile. Without mounted external storage, only a toast is shown.
     */
    protected void showDialog() {
        // 判断是否有SD卡
        if (!hasSdcard()) {
            Toast.makeText(getApplication(), "请插入内存卡", Toast.LENGTH_LONG).show();
        } else {
            // The name is the current time in milliseconds plus ".jpg", so each opening of the
            // dialog gets a new file in the external storage root.
            photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + IMAGE_FILE_NAME);
            // 实例化dialog,布局和点击事件
            dialog = new Dialog(this, R.style.setAvatarDialogSytle);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_avatar, null);
            dialog.setContentView(contentView);
            setDialogOnClink(contentView);
            Display display = getWindowManager().getDefaultDisplay();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Anchors the chooser to the bottom edge at full screen width.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.width = display.getWidth();
            window.setAttributes(params);
            dialog.show();
        }
    }

    private void setDialogOnClink(View contentView) {
        contentView.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseHeadImageFromCameraCapture();
            }
        });
        contentView.findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseHeadImageFromGallery();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 选择图库
    private void choseHeadImageFromGallery() {
        // The result returns under CODE_GALLERY_REQUEST, with the picked image's uri as the intent
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CODE_GALLERY_REQUEST);
    }

    // 拍照
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image into photoFile, so the result intent carries no image
        // data.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    //拍照，返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every cancelled request, including the nickname edit, returns here and changes nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // 如果是直接从相册获取
            case CODE_GALLERY_REQUEST:
                // uri is set to the picked image here, and to photoFile in the camera branch.
                // A result without a picture, or one that cannot be decoded, crops nothing.
                uri = intent == null ? null : intent.getData();
                Bitmap bit = getBitmapFromUri(uri);
                if (bit == null)
                    break;
                try {
                    // Copies the picked image into photoFile as a quality-100 JPEG, so cropping
                    // works on the same file as in the camera flow.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile)); // 创建文件输出流
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, bos); // 将bitmap压缩成jpg图片，并将相应的数据加到文件输出流
                    bos.flush(); // 刷新此缓冲区的输出流
                    bos.close();
                } catch (IOException e) {
                    // An IOException is only printed, and the crop below still starts.
                    e.printStackTrace(); // 打印在命令行窗口
                }
                // cropRawPhoto starts here because uri is non-null once a bitmap was decoded from
                // it.
                cropRawPhoto();
                break;
            // 如果是调用相机拍照时
            case CODE_CAMERA_REQUEST:
                // The camera has already written the image into photoFile through EXTRA_OUTPUT.
                uri = Uri.fromFile(photoFile);
                cropRawPhoto();
                break;
            // 取得裁剪后的图片
            case CODE_RESULT_REQUEST:
                // Because return-data is false, the cropped image is read back from the file and
                // not from this intent; the intent is only checked for null.
                if (intent != null)
                    setImageToHeadView();
                break;
            case NICKNAME:
                if (RESULT_OK == resultCode && intent != null) {
                    String nickname = intent.getStringExtra("nickname_ok");
                    reviseUserNickname(nickname);
                }
                break;
        }
    }

    private void reviseUserNickname(String nickname) {
        // Compares against the stored nickname; an equal name sends no request.
        if (!mSpUtil.getNickName().equals(nickname)) {
            JSONObject json = new JSONObject();
            try {
                json.put("u_nick", nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On success the nickname returned by the server, not the typed one, is shown and
            // saved.
            mNetwork.patchReviseUserNickname(json, new Network.responseReviseUserEditReportListener() {
                @Override
                public void onResponse(User data) {
                    nicknameKey.setText(data.u_nick);
                    mSpUtil.setNickName(data.u_nick);
                }
            }, new errorListener());
        }
    }

    private void cropRawPhoto() {
        // Runs only if uri is already non-null. It then repoints uri at photoFile, so the crop
        // reads and overwrites that same file.
        if (uri != null) {
            uri = Uri.fromFile(photoFile);
            // Action of the system crop tool; the extras ask for a 1:1 crop scaled to output_X by
            // output_Y, written as JPEG to uri instead of being returned as data.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true"); // 设置允许裁剪
            intent.putExtra("aspectX", 1); // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", output_X); // 设置裁剪后图片的宽和高
            intent.putExtra("outputY", output_Y); // 宽高相等，为正方形
            intent.putExtra("return-data", false); // 设置为真，直接返回bitmap格式数据
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 返回格式
            intent.putExtra("output", uri);
            startActivityForResult(intent, CODE_RESULT_REQUEST);
        }
    }

    //返回图片
    private void setImageToHeadView() {
        // uri points at photoFile here, so this decodes the cropped file.
        photo = getBitmapFromUri(uri);
        if (photo != null) {
            showProgressDialog("正在上传头像");
            reviseUserPhoto();
            // dialog is the avatar chooser from showDialog; it is dismissed once the upload has
            // started.
            dialog.dismiss();
        }
    }

    /**
     * Returns null for a null uri or when reading fails, and every caller treats null as no image.
     */
    public Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            if (uri != null) {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void reviseUserPhoto() {
        // The file is what gets uploaded; the bitmap in photo is only used for display once the
        // server answers.
        mNetwork.patchReviseUserPhoto(photoFile, new Network.responseReviseUserEditReportListener() {
            @Override
            public void onResponse(User data) {
                closeProgressDialog();
                showToast("上传成功");
                // Storing uri lets initData show this photo from the local file the next time it
                // runs.
                mApplication.setUserPhotoUri(uri);
                ivAvatar.setImageBitmap(photo);
                // The server's avatar url is saved for later loads through Picasso.
                mSpUtil.setPhoto(data.avatar);
            }
        }, new errorListener());
    }

    private boolean hasSdcard() {// 判断是否有SD卡
        // The camera and gallery flows both need mounted external storage to hold photoFile.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
