package com.bumptech.glide.d.d.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Paces frame loading: only one frame request is in flight at a time, and the finished frame is
 * handed to the handler at a set uptime.
 */
class f {
  private a_2 g;
  private final Handler c;
  private final com.bumptech.glide.b.a_2 b;
  private boolean h;
  private boolean e = false;
  private boolean d = false;
  private final b_2 a;
  private com.bumptech.glide.c_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> f_3;

  public f(Context context, b_2 listener, com.bumptech.glide.b.a_2 decoder, int width, int height)
  {
    this(listener, decoder, null, a(context, decoder, width, height, e_2.a(context).a()));
  }

  f(b_2 listener, com.bumptech.glide.b.a_2 decoder, Handler handler, com.bumptech.glide.c_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder)
  {
    // The default handler runs on the main looper, so c_2 callbacks and the frame swaps in a(a_2)
    // happen on the main thread.
    Handler frameHandler = handler == null ? new Handler(Looper.getMainLooper(), new c_2()) : handler;
    this.a = listener;
    this.b = decoder;
    this.c = frameHandler;
    this.f_3 = requestBuilder;
  }

  private static com.bumptech.glide.c_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> a(Context context, com.bumptech.glide.b.a_2 decoder, int width, int height, com.bumptech.glide.d.b.a.c_2 bitmapPool)
  {
    return e_2.b(context).a(new g(), com.bumptech.glide.b.a_2.class).a(decoder).a(Bitmap.class).b(com.bumptech.glide.d.d.a_2.b()).b(new h(bitmapPool)).b(true).b(com.bumptech.glide.d.b.b_2.NONE).b(width, height);
  }

  private void e()
  {
    // Nothing is started while stopped (d false) or while a request is already pending (e true).
    if ((!this.d) || (this.e))
      return;
    this.e = true;
    this.b.a();
    // The target uses uptimeMillis because sendMessageAtTime compares against that clock; e.g. now
    // 1000 and b() 100 give 1100.
    long targetTime = SystemClock.uptimeMillis() + this.b.b();
    a_2 next = new a_2(this.c, this.b.d(), targetTime);
    // Every d compares equal only to itself, so no two frame requests ever share a key.
    this.f_3.b(new d()).a(next);
  }

  public void a()
  {
    if (this.d)
      return;
    this.d = true;
    // Clears the flag set by c(), so frames arriving after a restart are shown again.
    this.h = false;
    e();
  }

  void a(a_2 frame)
  {
    // After c(), a late frame is passed on with what 2 instead of being shown.
    if (this.h)
    {
      this.c.obtainMessage(2, frame).sendToTarget();
      return;
    }
    a_2 previous = this.g;
    // g is set before the listener runs, so d() already returns the new frame inside that
    // callback; the previous frame is passed on only after the swap.
    this.g = frame;
    this.a.b(frame.b);
    if (previous != null)
      this.c.obtainMessage(2, previous).sendToTarget();
    // Clearing e before e() lets the next request start; otherwise e() would return at once.
    this.e = false;
    e();
  }

  public void a(com.bumptech.glide.d.g<Bitmap> transformation)
  {
    if (transformation == null)
      throw new NullPointerException("Transformation must not be null");
    // Only requests started after this call use the new transformation.
    this.f_3 = this.f_3.b(new com.bumptech.glide.d.g[] { transformation });
  }

  public void b()
  {
    // A request already in flight still completes and is shown.
    this.d = false;
  }

  public void c()
  {
    b();
    if (this.g != null)
    {
      e_2.a(this.g);
      this.g = null;
    }
    this.h = true;
  }

  public Bitmap d()
  {
    if (this.g != null)
      return this.g.a();
    return null;
  }

  static class d
    implements com.bumptech.glide.d.c_2
  {
    private final UUID a;

    public d()
    {
      this(UUID.randomUUID());
    }

    d(UUID uuid)
    {
      this.a = uuid;
    }

    public void a(MessageDigest digest)
      throws UnsupportedEncodingException
    {
      throw new UnsupportedOperationException("Not implemented");
    }

    public boolean equals(Object other)
    {
      if ((other instanceof d))
        return ((d)other).a.equals(this.a);
      return false;
    }

    public int hashCode()
    {
      return this.a.hashCode();
    }
  }

  static class a_2 extends com.bumptech.glide.g.b.g<Bitmap>
  {
    private Bitmap d;
    private final Handler a;
    private final int b;
    private final long c;

    public a_2(Handler handler, int index, long targetTime)
    {
      this.a = handler;
      this.b = index;
      this.c = targetTime;
    }

    public Bitmap a()
    {
      return this.d;
    }

    public void a(Bitmap bitmap, com.bumptech.glide.g.a.c_2<? super Bitmap> animation)
    {
      // The bitmap is stored before the message is posted, so the handler never reads an empty
      // frame.
      this.d = bitmap;
      Message message = this.a.obtainMessage(1, this);
      this.a.sendMessageAtTime(message, this.c);
    }
  }

  public static abstract interface b_2
  {
    public abstract void b(int frameIndex);
  }

  private class c_2
    implements Handler.Callback
  {
    public boolean handleMessage(Message message)
    {
      if (message.what == 1)
      {
        a_2 frame = (a_2)message.obj;
        f.this.a(frame);
        return true;
      }
      if (message.what == 2)
        e_2.a((a_2)message.obj);
      return false;
    }
  }
}
