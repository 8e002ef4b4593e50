/*
 * Binds every MapsApi message channel on a BinaryMessenger in one call. setUp builds twenty-two
 * BasicMessageChannels, each named by a fixed prefix, a method name and an optional suffix, and
 * all using MessageCodec2.INSTANCE. With a non-null api each channel gets a MapsApiMessageHandler
 * carrying the api and its own index from 0 to 21. Different suffixes give disjoint channel names,
 * so several bindings can live on one messenger side by side.
 */
package messages;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** Registers the message channels of the MapsApi on a binary messenger. */
public interface MapsApiSetup {

  /**
   * Sets up an instance of `MapsApi` to handle messages through the `binaryMessenger`.
   * Passing a `null` `api` unregisters any existing handler on the
   * `binaryMessenger`.
   */
  static void setUp(
      BinaryMessenger binaryMessenger, String messageChannelSuffix, MapsApi api) {
    // An empty suffix leaves names unchanged; otherwise a dot is inserted, so suffix "2" turns
    // ...MapsApi.waitForMap into ...MapsApi.waitForMap.2. A null suffix throws
    // NullPointerException at isEmpty before any channel is touched.
    messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    {
      // Index 0; the sending side must use the same suffix, or its waitForMap messages reach a
      // name with no handler.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.waitForMap" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 0));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Index 2, not 1: each index stays paired with its method name and does not follow the order
      // of these blocks.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updateMapConfiguration" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 2));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // updateCircles takes index 5, because indices 3 and 4 belong to clearTileCache and
      // takeSnapshot near the end.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updateCircles" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 5));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Each block builds its own channel object; only the method name and the handler index
      // differ between blocks.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updateHeatmaps" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 6));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Calling setUp again with another api replaces this channel's handler on the messenger
      // instead of adding a second one.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updateClusterManagers" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 7));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // Encoded and decoded with MessageCodec2.INSTANCE like every channel here, so the sender
      // must use a matching codec.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updateMarkers" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 8));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // The null-api branch clears only this name under the current suffix; handlers registered
      // under other suffixes stay in place.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updatePolygons" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 9));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // updatePolylines keeps index 10, the last one in the unbroken run that starts at
      // updateHeatmaps.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updatePolylines" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 10));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // updateTileOverlays takes 12 because index 11 is held by getLatLng further down.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.updateTileOverlays" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 12));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // getScreenCoordinate, index 13, comes just before getLatLng even though its index is
      // higher.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.getScreenCoordinate" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 13));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // getLatLng uses index 11, out of sequence with its neighbours; keep the number with the
      // name when moving blocks.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.getLatLng" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 11));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // From getVisibleRegion at 14, indices rise by one per block until setStyle at 21.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.getVisibleRegion" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 14));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // moveCamera, index 15.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.moveCamera" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 15));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // animateCamera, index 16, is registered on its own name, separate from moveCamera.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.animateCamera" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 16));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // getZoomLevel, index 17.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.getZoomLevel" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 17));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // showInfoWindow, index 18; its counterpart hideInfoWindow follows at 19.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.showInfoWindow" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 18));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.hideInfoWindow" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 19));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // isInfoWindowShown, index 20.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.isInfoWindowShown" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 20));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // setStyle, index 21, the highest index used.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.setStyle" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 21));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // didLastStyleSucceed takes index 1, the only gap left below 2.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.didLastStyleSucceed" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 1));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // clearTileCache fills index 3.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.clearTileCache" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 3));
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // takeSnapshot, index 4, is the last channel; after it every index from 0 to 21 has been
      // used exactly once.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.google_maps_flutter_android.MapsApi.takeSnapshot" + messageChannelSuffix,
              MessageCodec2.INSTANCE);
      if (api != null) {
        channel.setMessageHandler(new MapsApiMessageHandler(api, 4));
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
