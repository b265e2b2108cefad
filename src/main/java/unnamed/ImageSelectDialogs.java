package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sytefen.R;

/**
 * 选择头像来源的面板: 拍照, 相册, 取消.
 */
public class ImageSelectDialogs extends LinearLayout implements View.OnClickListener {

    public interface ImageSelectListener {
        void onCameraSelected();

        void onGallerySelected();

        void onCancel();

        void onDismiss();
    }

    private ImageSelectListener listener;

    public ImageSelectDialogs(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.image_select, this);
        findViewById(R.id.choose_capture_lay).setOnClickListener(this);
        findViewById(R.id.choose_album_lay).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void setOnItemClickListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.choose_capture_lay:
                listener.onCameraSelected();
                break;
            case R.id.choose_album_lay:
                listener.onGallerySelected();
                break;
            default:
                listener.onCancel();
                break;
        }
    }
}
