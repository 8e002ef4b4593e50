/*
 * Maps an integer kind to a default value and returns it through Kotlin's Function0, so a caller
 * can put off building the value until it calls invoke. The kinds cover a table from CodecGroup to
 * codec profile maps, audio MIME lists, androidx.ink brush objects, camera stream combination
 * lists, small zeroed arrays and geometry holders, mesh objects, a device-brand check and some
 * shared instances. The kind is fixed for each instance, so every call on one supplier takes the
 * same branch and builds or fetches the same sort of value. The caller has to cast the Object
 * result to that kind's type.
 */
package media.profiles;

import annotations.AnnotationSet;

import app.tasks.CodecRule;

import kotlin.Lazy;
import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

import app.camera.CodecGroup;

import capture.DynamicRange;
import capture.CaptureSetBuilder;
import capture.CaptureSize;
import capture.StreamFormat;
import capture.DynamicRanges;

import android.graphics.MeshSpecification;
import android.graphics.RectF;
import android.os.Build;

import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk;
import androidx.ink.brush.InputToolType;
import androidx.ink.brush.f_2;
import androidx.ink.brush.g_2;
import androidx.ink.brush.i_2;
import androidx.ink.brush.n_2;
import androidx.ink.brush.p_2;
import androidx.ink.brush.q_2;
import androidx.ink.brush.r_2;
import androidx.ink.geometry.MutableBox;
import androidx.ink.geometry.MutableVec;

import codecs.MimeTypes;
import codecs.ProfileMap;

import io.sentry.flutter.SentryFlutterPlugin;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.camera2.PorterDuffCompat;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.debug.internal.DebugProbesImpl;

import brushes.Icon;
import brushes.BrushDefaults;
import brushes.Flag;
import brushes.Operation;
import brushes.Palette;
import brushes.Shape;
import brushes.Texture;

import camera.CaptureFormats;

import kotlin.random.Random;

import kotlin.collections.SetsKt;

import providers.DefaultProvider;

/**
 * Implements the raw Function0, so the value comes back as Object and the caller must cast it to
 * the type of the chosen kind.
 */
public final class ProfileSupplier implements Function0 {
    /**
     * Set once in the constructor and final, so it picks one branch of invoke for the life of the
     * instance.
     */
    public final int profileKind;

    public ProfileSupplier(int i) {
        this.profileKind = i;
    }

    /**
     * Dispatches on profileKind through a chain of ifs. Kinds 0 through 27 each have a branch, and
     * any other int reaches the DefaultProvider fallback at the end.
     */
    @Override
    public final Object invoke() {
        int i = this.profileKind;
        if (i == 0) {
            Lazy lazyWrappingKey = BackportedFixQuirk.a;
            return new AnnotationSet();
        }
        // Kind 1: the bound 2147418112 plus the offset 65536 equals 2^31. The largest draw,
        // 2147418111 + 65536, therefore lands exactly on Integer.MAX_VALUE and the sum never
        // overflows.
        if (i == 1) {
            // random value in [65536, Integer.MAX_VALUE]
            return Integer.valueOf(Random.Default.nextInt(2147418112) + 65536);
        }
        // Kind 2 builds four profile maps by one pattern. It makes a fresh outer map keyed by
        // small ints and an inner map under each key. A CodecRule given that key and inner map
        // then registers a MIME list against a lazily computed profile list.
        if (i == 2) {
            CodecGroup codecGroup = CodecGroup.full;
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            // The outer map was just created, so this lookup, like each first lookup of a key
            // below, yields null, and the inner map is always made and stored here.
            LinkedHashMap linkedHashMap2 = (LinkedHashMap) linkedHashMap.get(0);
            if (linkedHashMap2 == null) {
                linkedHashMap2 = new LinkedHashMap();
                linkedHashMap.put(0, linkedHashMap2);
            }
            // Key 0 of the full group pairs seven video MIME types, four literal and three from
            // MimeTypes, with primaryProfiles. That Lazy computes its value on the first getValue
            // and reuses it afterwards.
            new CodecRule(0, (Map) linkedHashMap2).register(CollectionsKt.listOf(new String[]{"video/avc", "video/mp4v-es", "video/3gpp", MimeTypes.baseVideoMime, MimeTypes.fullGroupVideoMime, MimeTypes.secondaryVideoMime, MimeTypes.extendedVideoMime}), (List) MimeTypes.primaryProfiles.getValue());
            LinkedHashMap linkedHashMap3 = (LinkedHashMap) linkedHashMap.get(1);
            if (linkedHashMap3 == null) {
                linkedHashMap3 = new LinkedHashMap();
                linkedHashMap.put(1, linkedHashMap3);
            }
            // Key 1 of the full group pairs the two alternate video types with altProfiles.
            new CodecRule(1, (Map) linkedHashMap3).register(CollectionsKt.listOf(new String[]{"video/x-vnd.on2.vp8", MimeTypes.altVideoMime}), (List) MimeTypes.altProfiles.getValue());
            ProfileMap profileMap = new ProfileMap(linkedHashMap);
            // The basic group registers only three primary types, base, secondary and extended,
            // under key 0 and has no key 1 entry.
            CodecGroup codecGroup2 = CodecGroup.basic;
            LinkedHashMap linkedHashMap4 = new LinkedHashMap();
            LinkedHashMap linkedHashMap5 = (LinkedHashMap) linkedHashMap4.get(0);
            if (linkedHashMap5 == null) {
                linkedHashMap5 = new LinkedHashMap();
                linkedHashMap4.put(0, linkedHashMap5);
            }
            Map map = (Map) linkedHashMap5;
            CodecRule codecRule = new CodecRule(0, map);
            String[] strArr = new String[3];
            String str = MimeTypes.extendedVideoMime;
            strArr[0] = MimeTypes.baseVideoMime;
            strArr[1] = MimeTypes.secondaryVideoMime;
            strArr[2] = str;
            codecRule.register(CollectionsKt.listOf(strArr), (List) MimeTypes.primaryProfiles.getValue());
            ProfileMap profileMap2 = new ProfileMap(linkedHashMap4);
            // The mixed group repeats basic's key 0 list and adds a key 1 rule that carries only
            // altVideoMime.
            CodecGroup codecGroup3 = CodecGroup.mixed;
            LinkedHashMap linkedHashMap6 = new LinkedHashMap();
            LinkedHashMap linkedHashMap7 = (LinkedHashMap) linkedHashMap6.get(0);
            if (linkedHashMap7 == null) {
                linkedHashMap7 = new LinkedHashMap();
                linkedHashMap6.put(0, linkedHashMap7);
            }
            Map map2 = (Map) linkedHashMap7;
            CodecRule codecRule2 = new CodecRule(0, map2);
            String[] strArr2 = new String[3];
            String str2 = MimeTypes.extendedVideoMime;
            strArr2[0] = MimeTypes.baseVideoMime;
            strArr2[1] = MimeTypes.secondaryVideoMime;
            strArr2[2] = str2;
            codecRule2.register(CollectionsKt.listOf(strArr2), (List) MimeTypes.primaryProfiles.getValue());
            LinkedHashMap linkedHashMap8 = (LinkedHashMap) linkedHashMap6.get(1);
            if (linkedHashMap8 == null) {
                linkedHashMap8 = new LinkedHashMap();
                linkedHashMap6.put(1, linkedHashMap8);
            }
            String str3 = MimeTypes.altVideoMime;
            // When altVideoMime is null, an empty list is registered instead, so the rule never
            // gets a list holding a null element.
            new CodecRule(1, (Map) linkedHashMap8).register(str3 != null ? CollectionsKt.listOf(str3) : CollectionsKt.emptyList(), (List) MimeTypes.altProfiles.getValue());
            ProfileMap profileMap3 = new ProfileMap(linkedHashMap6);
            // The compact group keeps just the base and secondary types under key 0.
            CodecGroup codecGroup4 = CodecGroup.compact;
            LinkedHashMap linkedHashMap9 = new LinkedHashMap();
            LinkedHashMap linkedHashMap10 = (LinkedHashMap) linkedHashMap9.get(0);
            if (linkedHashMap10 == null) {
                linkedHashMap10 = new LinkedHashMap();
                linkedHashMap9.put(0, linkedHashMap10);
            }
            new CodecRule(0, (Map) linkedHashMap10).register(CollectionsKt.listOf(new String[]{MimeTypes.baseVideoMime, MimeTypes.secondaryVideoMime}), (List) MimeTypes.primaryProfiles.getValue());
            // mapOf keeps the pairs in insertion order. The two default groups get the results of
            // MimeTypes.emptySupplier rather than maps built here.
            return MapsKt.mapOf(new Pair[]{new Pair(codecGroup, profileMap), new Pair(codecGroup2, profileMap2), new Pair(codecGroup3, profileMap3), new Pair(codecGroup4, new ProfileMap(linkedHashMap9)), new Pair(CodecGroup.defaultFirst, MimeTypes.emptySupplier()), new Pair(CodecGroup.defaultSecond, MimeTypes.emptySupplier())});
        }
        // Kinds 3 and 4 return audio MIME lists; kind 4 puts a MimeTypes constant next to its
        // literal type.
        if (i == 3) {
            return CollectionsKt.listOf(new String[]{"audio/mp4a-latm", "audio/3gpp", "audio/amr-wb"});
        }
        if (i == 4) {
            return CollectionsKt.listOf(new String[]{"audio/vorbis", MimeTypes.altAudioMime});
        }
        // These checks are inverted. Kind 5 falls through to the last return and kind 6 to the one
        // before it, while kinds 10 and 16 skip their nested blocks and run the code that follows
        // those blocks.
        if (i != 5) {
            if (i != 6) {
                // Kinds 7, 21, 23 and 27 differ only in the int, 0 to 3, given to
                // PorterDuffCompat.
                if (i == 7) {
                    return new PorterDuffCompat(0);
                }
                if (i == 8) {
                    return DebugProbesImpl.a();
                }
                // Kinds 9, 17 and 20 return new zero-filled arrays of 8 floats, 9 floats and 2
                // ints on every call.
                if (i == 9) {
                    return new float[8];
                }
                if (i != 10) {
                    if (i == 11) {
                        // Kinds 11 to 14 each wrap a q_2 in an n_2 with
                        // BrushDefaults.defaultStyle. Every one of them starts its entry list with
                        // the lazily built defaultCoat.
                        Object familyCompanion = n_2.e;
                        return new n_2(new q_2(0.0f, 0.0f, CollectionsKt.listOf((i_2) BrushDefaults.defaultCoat.getValue()), 255), null, BrushDefaults.defaultStyle, 6);
                    }
                    if (i == 12) {
                        Object familyCompanion = n_2.e;
                        // Kind 12 puts four i_2 entries after the default coat, keyed by
                        // Shape.time, tilt, orientation and pressure; ArraysKt.toList keeps that
                        // order.
                        i_2[] entries = new i_2[5];
                        entries[0] = (i_2) BrushDefaults.defaultCoat.getValue();
                        Object tipCompanion = i_2.c;
                        entries[1] = new i_2(Shape.time, Palette.size, 3.0f, 0.0f, 1.0f, 0.75f, Flag.clamp, 0L, null, 1920);
                        entries[2] = new i_2(Shape.tilt, Palette.size, 0.45f, 0.65f, 1.0f, 1.17f, Flag.clamp, 25L, null, 1664);
                        entries[3] = new i_2(Shape.orientation, Palette.size, -80.0f, -230.0f, 1.0f, 1.25f, Flag.clamp, 25L, null, 1664);
                        // Only the pressure entry passes a tool-type set, here holding
                        // InputToolType.h; the other three pass null in that place.
                        entries[4] = new i_2(Shape.pressure, Palette.size, 0.8f, 1.0f, 1.0f, 1.5f, Flag.clamp, 30L, SetsKt.setOf(InputToolType.h), 1152);
                        return new n_2(new q_2(0.0f, 0.0f, ArraysKt.toList(entries), 255), null, BrushDefaults.defaultStyle, 6);
                    }
                    if (i == 13) {
                        Object familyCompanion = n_2.e;
                        i_2[] entries = new i_2[2];
                        entries[0] = (i_2) BrushDefaults.defaultCoat.getValue();
                        Object tipCompanion = i_2.c;
                        // Both the g_2 and the f_2 ranges run from -3.1415927f to 3.1415927f, the
                        // float value of π.
                        entries[1] = new i_2(CollectionsKt.listOf(new g_2(Palette.rotation, -3.1415927f, 3.1415927f, new f_2(Shape.direction, -3.1415927f, 3.1415927f, Flag.clamp))));
                        return new n_2(new q_2(2.0f, 0.45f, ArraysKt.toList(entries), 184), null, BrushDefaults.defaultStyle, 6);
                    }
                    if (i == 14) {
                        Object familyCompanion = n_2.e;
                        // Kind 14 alone passes a p_2 where the other brush kinds pass null, and it
                        // uses 4 as the last argument where they use 6.
                        return new n_2(new q_2(0.0f, 0.0f, CollectionsKt.listOf((i_2) BrushDefaults.defaultCoat.getValue()), 255), new p_2(CollectionsKt.listOf(new androidx.ink.brush.o(BrushDefaults.defaultText, Icon.stamp, Texture.tiled)), null, 6), BrushDefaults.defaultStyle, 4);
                    }
                    if (i == 15) {
                        // Kind 15 first adds two single-stream sets, PRIV with SDR at S1080P_16_9
                        // and at S720P_16_9. It then appends whatever buildCaptureSets returns for
                        // nine size pairs, in call order.
                        Lazy lazyWrappingKey2 = CaptureFormats.firstLazy;
                        CaptureSize captureSize = CaptureSize.S1080P_16_9;
                        StreamFormat streamFormat = StreamFormat.PRIV;
                        DynamicRange dynamicRange = DynamicRanges.sdr;
                        ArrayList arrayList = new ArrayList();
                        CaptureSetBuilder captureSetBuilder = new CaptureSetBuilder();
                        captureSetBuilder.add(io.sentry.util.g_2.streamConfig(streamFormat, captureSize, dynamicRange));
                        arrayList.add(captureSetBuilder);
                        CaptureSetBuilder captureSetBuilder2 = new CaptureSetBuilder();
                        captureSetBuilder2.add(io.sentry.util.g_2.streamConfig(streamFormat, CaptureSize.S720P_16_9, dynamicRange));
                        arrayList.add(captureSetBuilder2);
                        arrayList.addAll(CaptureFormats.buildCaptureSets(captureSize, CaptureSize.MAXIMUM_16_9));
                        arrayList.addAll(CaptureFormats.buildCaptureSets(captureSize, CaptureSize.UHD));
                        arrayList.addAll(CaptureFormats.buildCaptureSets(captureSize, CaptureSize.S1440P_16_9));
                        // This pair uses S1080P_16_9 for both sizes.
                        arrayList.addAll(CaptureFormats.buildCaptureSets(captureSize, captureSize));
                        arrayList.addAll(CaptureFormats.buildCaptureSets(CaptureSize.S720P_16_9, CaptureSize.MAXIMUM_16_9));
                        arrayList.addAll(CaptureFormats.buildCaptureSets(CaptureSize.S720P_16_9, CaptureSize.UHD));
                        arrayList.addAll(CaptureFormats.buildCaptureSets(CaptureSize.S720P_16_9, captureSize));
                        // The last two calls pair X_VGA and S1080P_4_3 with MAXIMUM_4_3; the seven
                        // before them use MAXIMUM_16_9, UHD, S1440P_16_9 or S1080P_16_9 as the
                        // second size.
                        arrayList.addAll(CaptureFormats.buildCaptureSets(CaptureSize.X_VGA, CaptureSize.MAXIMUM_4_3));
                        arrayList.addAll(CaptureFormats.buildCaptureSets(CaptureSize.S1080P_4_3, CaptureSize.MAXIMUM_4_3));
                        return arrayList;
                    }
                    if (i != 16) {
                        if (i == 17) {
                            return new float[9];
                        }
                        if (i == 18) {
                            return new MutableBox();
                        }
                        if (i == 19) {
                            return new MutableVec();
                        }
                        if (i == 20) {
                            return new int[2];
                        }
                        if (i == 21) {
                            return new PorterDuffCompat(1);
                        }
                        if (i == 22) {
                            // String.equals is case-sensitive, so a brand reported as "Google"
                            // gives false.
                            return Boolean.valueOf(Build.BRAND.equals("google"));
                        }
                        if (i == 23) {
                            return new PorterDuffCompat(2);
                        }
                        if (i == 24) {
                            // Returns the existing static instance rather than a new object, so
                            // every kind-24 supplier hands out the same one.
                            return shared.ProfileDefaults.instance;
                        }
                        if (i == 25) {
                            MeshSpecification.Attribute[] attributeArr = new MeshSpecification.Attribute[1];
                            // initialize is called before createAttribute. The spec gets that one
                            // attribute and an empty varyings array.
                            mesh.MeshFactory.initialize();
                            attributeArr[0] = mesh.MeshFactory.createAttribute();
                            return mesh.MeshFactory.createSpec(attributeArr, new MeshSpecification.Varying[0]);
                        }
                        if (i == 26) {
                            // GraphicsInit.init runs before the lazily held specification is first
                            // read and used for the mesh.
                            graphics.GraphicsInit.init();
                            MeshSpecification value = (MeshSpecification) mesh.MeshSpecHolder.specLazy.getValue();
                            // Three indices over six floats give two floats per vertex: (0,0),
                            // (1,1) and (0,1). All three lie inside the 0-to-1 rectangle passed as
                            // bounds.
                            FloatBuffer wrap = FloatBuffer.wrap(new float[]{0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f});
                            ShortBuffer wrap2 = ShortBuffer.wrap(new short[]{0, 1, 2});
                            RectF rectF = new RectF();
                            rectF.left = 0.0f;
                            rectF.top = 0.0f;
                            rectF.right = 1.0f;
                            rectF.bottom = 1.0f;
                            return mesh.MeshFactory.createMesh(value, wrap, wrap2, rectF);
                        }
                        if (i == 27) {
                            return new PorterDuffCompat(3);
                        }
                        // Any kind outside 0 to 27, negative values included, gets a new
                        // DefaultProvider.
                        return new DefaultProvider();
                    }
                    // Kind 16 builds its own three-set list around PRIV, S1080P_16_9 and SDR.
                    // captureSetBuilder3 goes to x and then, with the list, to j. The builder that
                    // j returns then takes PRIV streams at S1080P_16_9 and S1440P_16_9 and is
                    // added to the list.
                    ArrayList arrayList2 = new ArrayList();
                    CaptureSetBuilder captureSetBuilder3 = new CaptureSetBuilder();
                    StreamFormat streamFormat2 = StreamFormat.PRIV;
                    CaptureSize captureSize2 = CaptureSize.S1080P_16_9;
                    DynamicRange dynamicRange3 = DynamicRanges.sdr;
                    io.flutter.view.g_2.x(captureSetBuilder3, io.sentry.util.g_2.streamConfig(streamFormat2, captureSize2, dynamicRange3), streamFormat2, captureSize2, dynamicRange3);
                    CaptureSetBuilder captureSetBuilder4 = io.flutter.view.g_2.j(arrayList2, captureSetBuilder3);
                    captureSetBuilder4.add(io.sentry.util.g_2.streamConfig(streamFormat2, captureSize2, dynamicRange3));
                    captureSetBuilder4.add(io.sentry.util.g_2.streamConfig(streamFormat2, CaptureSize.S1440P_16_9, dynamicRange3));
                    arrayList2.add(captureSetBuilder4);
                    // The second set pairs S1080P_16_9 with UHD, both PRIV and SDR.
                    CaptureSetBuilder captureSetBuilder5 = new CaptureSetBuilder();
                    captureSetBuilder5.add(io.sentry.util.g_2.streamConfig(streamFormat2, captureSize2, dynamicRange3));
                    captureSetBuilder5.add(io.sentry.util.g_2.streamConfig(streamFormat2, CaptureSize.UHD, dynamicRange3));
                    arrayList2.add(captureSetBuilder5);
                    CaptureSetBuilder captureSetBuilder6 = new CaptureSetBuilder();
                    captureSetBuilder6.add(io.sentry.util.g_2.streamConfig(streamFormat2, captureSize2, dynamicRange3));
                    // The third set alone brings a YUV stream at S1080P_16_9, through x, next to
                    // the PRIV stream added just above.
                    io.flutter.view.g_2.x(captureSetBuilder6, io.sentry.util.g_2.streamConfig(StreamFormat.YUV, captureSize2, dynamicRange3), streamFormat2, captureSize2, dynamicRange3);
                    arrayList2.add(captureSetBuilder6);
                    return arrayList2;
                }
                // Kind 10 returns a single i_2 rather than an n_2. Its one g_2, on
                // Palette.widthScale, joins a distance f_2 and a speed f_2 under
                // Operation.multiply.
                Object tipCompanion = i_2.c;
                return new i_2(CollectionsKt.listOf(new g_2(Palette.widthScale, 1.0f, 0.3f, new androidx.ink.brush.b_2(Operation.multiply, new f_2(Shape.distance, 0.0f, 24.0f), new androidx.ink.brush.e_2(r_2.g, new f_2(Shape.speed, 1.5f, 2.0f))))));
            }
            // Reached only for kind 6; kind 5 goes on to SentryFlutterPlugin.a below.
            return SentryFlutterPlugin.b();
        }
        return SentryFlutterPlugin.a();
    }
}
