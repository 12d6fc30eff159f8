/*
 * Stand-in for the GPU: Robolectric has none, and GLSurfaceView's GL thread never gets a surface.
 * It is an OpenGL ES 1 context (GL10 and GL11) that draws nothing: calls return their defaults,
 * but glGenTextures and glGenBuffers hand out fresh names. Runs and tests use it to do the GL
 * thread's part: onSurfaceCreated, onSurfaceChanged, then onDrawFrame again and again.
 */
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GLStandIn {
	private GLStandIn() {
	}

	public static GL10 create() {
		final int[] nextName = {1};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if ((name.equals("glGenTextures") || name.equals("glGenBuffers")) && args[1] instanceof int[]) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = nextName[0]++;
						}
					} else if (name.equals("equals")) {
						return proxy == args[0];
					} else if (name.equals("hashCode")) {
						return System.identityHashCode(proxy);
					} else if (name.equals("toString")) {
						return "GLStandIn";
					}
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
	}
}
