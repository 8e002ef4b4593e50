/*
 * Dispatches on an integer kind to one of nine actions, casting the target and argument to the
 * types that action needs. Kind 0 sends a tile request for a tile overlay over a message channel
 * whose name ends in a per-API suffix. Any kind outside 0 to 7 posts a string message for a
 * JavaScript channel, looked up by its instance identifier. The other kinds forward to a consumer,
 * finish a job, abort a capture sequence, run a camera request, release a surface and its texture,
 * or run a runnable while a flag is set.
 */
package messages;

import android.app.job.JobParameters;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.CameraController;
import camera.CameraRequest;
import camera.CaptureCallbackWrapper;
import consumers.EventConsumer;
import app.camera.MapEvent;
import androidx.core.util.Consumer;
import maps.Pigeon;
import replies.CallbackReply;
import threading.ThreadGuard;
import v4.JavaScriptChannelCall;
import v4.MessageReplyCallback;
import v4.ReplyCounter;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on a target with an argument.
 */
public final class PigeonTask implements Runnable {
  /**
   * Picks the branch in run; 0 through 7 select specific actions, and every other value falls to
   * the default branch.
   */
  public final int kind;
  public final Object target;
  public final Object argument;

  public PigeonTask(int kind, Object target, Object argument) {
    this.kind=kind;
    this.target=target;
    this.argument=argument;
  }

  @Override
  public final void run() {
    Object argument=this.argument;
    Object target=this.target;
    switch (this.kind){
    case 0:{
        {
      final TileOverlayCall call=(TileOverlayCall)target;
      final Pigeon provider = call.tileProvider;
      final ChannelInfo api = (ChannelInfo)provider.flutterApi;


      // The zoom is widened to a long and boxed, then sent as the third message entry.
      final Long zoom = (long)call.zoom;
      final var channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile" + api.messageChannelSuffix;
      final var codec = MessageCodec2.INSTANCE;
      final var messenger = api.binaryMessenger;
      
      final var channel = new BasicMessageChannel<>(messenger, channelName, codec);
      // The message entries go in this order: overlay id, tile data, zoom. They are copied into a
      // new ArrayList because Arrays.asList returns a fixed-size list.
      final List coded = Arrays.asList((String)provider.tileOverlayId, (TileData)argument, zoom);
      channel.send(new ArrayList(coded),new CallbackReply(24,call,channelName));
      return;
    }
    }
    case 1:((EventConsumer)target).accept((MapEvent)argument);return;
    case 2:{
        {
      int serviceField = JobInfoSchedulerService.a;
      final var service = (JobInfoSchedulerService)target;

      service.jobFinished((JobParameters)argument,false);
      return;
    }
    }
    case 3:((Consumer)target).accept((Typeface)argument);return;
    case 4:((CaptureCallbackWrapper)target).callback.onCaptureSequenceAborted((CameraCaptureSession)argument,-1);return;
    case 5:((CameraController)target).execute((CameraRequest)argument);return;
    // The surface is released first and its texture after it.
    case 6:final var surface=(Surface)target;surface.release();final var texture=(SurfaceTexture)argument;texture.release();return;
    case 7:{
        final Runnable runnable=(Runnable)argument;
        final var wrapper=(ThreadGuard)target;
        // The flag is set to true only while the runnable executes. The finally block removes it
        // even if the runnable throws.
        final var local=wrapper.flag;
        local.set(true);
        try {
          runnable.run();
        } finally {
          local.remove();
        }
        return;
      }
    default:{
        {
      final var counter=new ReplyCounter(6);
      final var channelCall=(JavaScriptChannelCall)target;

      final var registrar = channelCall.pigeonRegistrar;

      final Long identifier = registrar.instanceManager.identifierFor(channelCall);
      // An unregistered channel object fails here, before any channel or message is created.
      if(identifier==null)throw new IllegalStateException("Could not find identifier for JavaScriptChannel.");
      final var codec = new StandardMessageCodec();
      final BinaryMessenger messenger = registrar.binaryMessenger;
      
      
      final var channel = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannelFlutterApi.postMessage", codec);
      // The message entries are the instance identifier followed by the posted string.
      final var coded = Arrays.asList(identifier, (String)argument);
      channel.send(new ArrayList(coded),new MessageReplyCallback(counter,6));return;
    }
    }
    }
  }
}
