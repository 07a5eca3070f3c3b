package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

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
  private final GifDecoder b;
  private boolean h;
  private boolean e = false;
  private boolean d = false;
  private final b_2 a;
  private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> f_3;

  public f(Context context, b_2 listener, GifDecoder decoder, int width, int height)
  {
    this(listener, decoder, null, a(context, decoder, width, height, Glide.get(context).getBitmapPool()));
  }

  f(b_2 listener, GifDecoder decoder, Handler handler, GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder)
  {
    // The default handler runs on the main looper, so c_2 callbacks and the frame swaps in a(a_2)
    // happen on the main thread.
    Handler frameHandler = handler == null ? new Handler(Looper.getMainLooper(), new c_2()) : handler;
    this.a = listener;
    this.b = decoder;
    this.c = frameHandler;
    this.f_3 = requestBuilder;
  }

  private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> a(Context context, GifDecoder decoder, int width, int height, BitmapPool bitmapPool)
  {
    return Glide.with(context).using(new GifFrameModelLoader(), GifDecoder.class).load(decoder).as(Bitmap.class).sourceEncoder(NullEncoder.<GifDecoder>get()).decoder(new GifFrameResourceDecoder(bitmapPool)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
  }

  private void e()
  {
    // Nothing is started while stopped (d false) or while a request is already pending (e true).
    if ((!this.d) || (this.e))
      return;
    this.e = true;
    this.b.advance();
    // The target uses uptimeMillis because sendMessageAtTime compares against that clock; e.g. now
    // 1000 and getNextDelay() 100 give 1100.
    long targetTime = SystemClock.uptimeMillis() + this.b.getNextDelay();
    a_2 next = new a_2(this.c, this.b.getCurrentFrameIndex(), targetTime);
    // Every d compares equal only to itself, so no two frame requests ever share a key.
    this.f_3.signature(new d()).into(next);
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

  public void a(Transformation<Bitmap> transformation)
  {
    if (transformation == null)
      throw new NullPointerException("Transformation must not be null");
    // Only requests started after this call use the new transformation.
    this.f_3 = this.f_3.transform(new Transformation[] { transformation });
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
      Glide.clear(this.g);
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
    implements Key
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

    public void updateDiskCacheKey(MessageDigest digest)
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

  static class a_2 extends SimpleTarget<Bitmap>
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

    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation)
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
        Glide.clear((a_2)message.obj);
      return false;
    }
  }
}
