/*
 * Holds one render object, created by initRender according to GSYVideoType's render type, and
 * forwards view, screenshot, frame-saving, GL and listener calls to it. initRender must run first.
 * Until then every method returns null or 0 or does nothing, except getLayoutParams2. Two static
 * helpers add a child view centred in a RelativeLayout or a FrameLayout, sized from the current
 * show type.
 */
package video;

import renderlistener.FrameSaveCallback;
import renderlistener.RenderStateListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.render.view.GSYSurfaceView;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.a_2;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

import glrender.GLRenderer;
import player.VideoPlayerHost;

import java.io.File;

/**
 * 渲染管理
 *
 */
public class VideoRenderManager {
    /**
     * Null until initRender runs, and replaced on each later initRender call.
     */
    public a_2 renderer;

    // Show type 0 fills the parent, any other show type wraps the content.
    public static int getLayoutSize() {
        return GSYVideoType.getShowType() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Only RelativeLayout and FrameLayout parents are handled. For any other parent type the child
     * is not added.
     */
    public static void addCentered(ViewGroup parent, View child) {
        // The same size is used for width and height. For example, show type 0 gives MATCH_PARENT
        // in both dimensions.
        int layoutSize = getLayoutSize();
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.addView(child, layoutParams);
        }else if (parent instanceof FrameLayout){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutSize, layoutSize);
            layoutParams.gravity = (Gravity.CENTER);
            parent.addView(child, layoutParams);
        }
    }


    /**
     * filter, matrixGL, glRenderer and glRenderMode are passed only for render type 2. The other
     * two branches ignore them.
     */
    public void initRender(Context context, ViewGroup textureViewContainer, int rotate, VideoPlayerHost transformInfo, MeasureHelper.MeasureFormVideoParamsListener player, GSYVideoGLView.c filter, float[] matrixGL, GLRenderer glRenderer, int glRenderMode) {
        // Render type 1 is a SurfaceView, 2 is a GL view, anything else a TextureView.
        if (GSYVideoType.getRenderType() == 1) {
            renderer = GSYSurfaceView.e(context, textureViewContainer, rotate, transformInfo, player);
        } else if (GSYVideoType.getRenderType() == 2) {
            renderer = GSYVideoGLView.e(context, textureViewContainer, rotate, transformInfo, player, filter, matrixGL, glRenderer, glRenderMode);
        } else {
            renderer = GSYTextureView.e(context, textureViewContainer, rotate, transformInfo, player);
        }
    }

    /**
     * 窗口
     */
    public View getRenderView() {
        // Returns null before initRender.
        return renderer != null ? renderer.getRenderView() : null;
    }

    /**
     * 截图
     */
    public Bitmap getScreenshot() {
        // Returns null before initRender.
        return renderer != null ? renderer.a() : null;
    }


    public void release() {
        if (renderer != null) {
            renderer.c();
        }
    }

    /**
     * Asks the current render view to be measured and laid out again.
     */
    public void refreshLayout() {
        if (renderer != null) {
            renderer.getRenderView().requestLayout();
        }
    }


    /**
     * 保存当前画面
     */
    public void saveFrame(final File file, final boolean high, final FrameSaveCallback callback) {
        if (renderer != null) {
            renderer.b(file, high, callback);
        }
    }


    /**
     * 设置滤镜效果
     */

    public void setEffectFilter(GSYVideoGLView.c effectFilter) {
        // This setter and the ones after it forward to the renderer, and they are ignored before
        // initRender.
        if (renderer != null) {
            renderer.setGLEffectFilter(effectFilter);
        }
    }

    /**
     * 设置渲染模式
     */
    public void setRenderMode(int mode) {
        if (renderer != null) {
            renderer.setRenderMode(mode);
        }
    }


    /**
     * 设置自定义GLRenderer
     */
    public void setRenderer(GLRenderer customRenderer) {
        if (renderer != null) {
            renderer.setGLRenderer(customRenderer);
        }
    }


    public void setLayoutParams2(ViewGroup.LayoutParams params) {
        if (renderer != null) {
            renderer.getRenderView().setLayoutParams(params);
        }
    }


    /**
     * 设置MVP矩阵
     */
    public void setMvpMatrix(float[] MVPMatrix) {
        if (renderer != null) {
            renderer.setGLMVPMatrix(MVPMatrix);
        }
    }

    /**
     * Rotates the render view itself as an Android view property, separate from the GL matrix set
     * in setMvpMatrix.
     */
    public void setRotation2(float rotation) {
        if (renderer != null) {
            renderer.getRenderView().setRotation(rotation);
        }
    }

    /**
     * Returns 0 before initRender. It also returns 0 before the view's first layout pass, as
     * Android views report no size until then.
     */
    public int getRenderHeight(){
        return renderer != null ? renderer.getRenderView().getHeight() : 0;
    }

    public int getRenderWidth(){
        return renderer != null ? renderer.getRenderView().getWidth() : 0;
    }

    /**
     * 渲染回调
     */
    public void setStateListener(RenderStateListener renderStateListener, boolean set) {
        if (renderer != null) {
            renderer.d(renderStateListener, set);
        }
    }

     /**
      * Has no null check, so it needs initRender to have run first.
      */
     public ViewGroup.LayoutParams getLayoutParams2(){
         return renderer.getRenderView().getLayoutParams();
     }
}
