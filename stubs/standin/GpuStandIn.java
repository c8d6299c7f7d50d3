// Stand-in for the device's GPU and for GLSurfaceView's GL thread (a device is not rebuilt here):
// a GL10 that draws nothing and hands out texture ids, and the calls that the GL thread makes on
// the renderer that a GLSurfaceView was given. The host calls createSurface when the surface is
// made (at start, and again after the view pauses and resumes) and drawFrame once per frame.
package standin;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class GpuStandIn {
    private final GLSurfaceView.Renderer renderer;
    private final int width;
    private final int height;
    private int nextTextureId = 1;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> call(proxy, method, args));

    public GpuStandIn(GLSurfaceView view, int width, int height) throws ReflectiveOperationException {
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        renderer = (GLSurfaceView.Renderer) field.get(view);
        this.width = width;
        this.height = height;
    }

    private Object call(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
        case "glGenTextures":
            if (args[1] instanceof int[]) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; ++i) {
                    ids[(Integer) args[2] + i] = nextTextureId++;
                }
            }
            return null;
        case "equals":
            return proxy == args[0];
        case "hashCode":
            return System.identityHashCode(proxy);
        case "toString":
            return "GpuStandIn GL10";
        default:
            Class<?> type = method.getReturnType();
            return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
        }
    }

    /** The surface is made: onSurfaceCreated, then onSurfaceChanged with the screen size. */
    public void createSurface() {
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /** One frame. */
    public void drawFrame() {
        renderer.onDrawFrame(gl);
    }
}
