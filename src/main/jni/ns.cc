/*
 * libns.so: natives of com.prirabex.voicegames.voip.NS, noise suppression of 16-bit
 * little-endian 8 kHz mono PCM, handed on to webrtc::AudioProcessing from Debian's
 * libwebrtc-audio-processing (0.3 API). Frames are processed in 10 ms blocks (80 samples);
 * a tail shorter than one block is copied unchanged. NS has no fields, so one suppressor
 * is kept per process (recording uses one NS at a time).
 */
#include <jni.h>

#include <pthread.h>
#include <string.h>

#include <vector>

#include "webrtc/modules/audio_processing/include/audio_processing.h"

namespace {

const int kRate = 8000;
const size_t kBlock = 80;   // 10 ms at 8 kHz

pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
webrtc::AudioProcessing *g_apm = NULL;

short read_sample(const jbyte *p)
{
	return (short)((unsigned char)p[0] | ((unsigned char)p[1] << 8));
}

void write_sample(jbyte *p, int v)
{
	if (v > 32767)
		v = 32767;
	else if (v < -32768)
		v = -32768;
	p[0] = (jbyte)(v & 0xff);
	p[1] = (jbyte)((v >> 8) & 0xff);
}

webrtc::NoiseSuppression::Level level_of(int level)
{
	switch (level) {
	case 0:
		return webrtc::NoiseSuppression::kLow;
	case 1:
		return webrtc::NoiseSuppression::kModerate;
	case 2:
		return webrtc::NoiseSuppression::kHigh;
	default:
		return webrtc::NoiseSuppression::kVeryHigh;
	}
}

}  // namespace

extern "C" {

/* Java calls it with 3: the suppression level 0 (low) .. 3 (very high) */
JNIEXPORT void JNICALL Java_com_prirabex_voicegames_voip_NS_Init(JNIEnv *env, jobject thiz, jint level)
{
	pthread_mutex_lock(&g_mu);
	delete g_apm;
	g_apm = webrtc::AudioProcessing::Create();
	if (g_apm != NULL) {
		g_apm->Initialize(kRate, kRate, kRate, webrtc::AudioProcessing::kMono,
				webrtc::AudioProcessing::kMono, webrtc::AudioProcessing::kMono);
		g_apm->noise_suppression()->set_level(level_of(level));
		g_apm->noise_suppression()->Enable(true);
	}
	pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void JNICALL Java_com_prirabex_voicegames_voip_NS_ProcessRaw(JNIEnv *env, jobject thiz,
		jbyteArray src, jbyteArray dst)
{
	jsize slen = env->GetArrayLength(src);
	jsize dlen = env->GetArrayLength(dst);
	jsize n = slen < dlen ? slen : dlen;
	std::vector<jbyte> buf(n > 0 ? n : 1);
	size_t samples = (size_t)n / 2, done = 0;
	webrtc::StreamConfig config(kRate, 1);

	env->GetByteArrayRegion(src, 0, n, &buf[0]);
	pthread_mutex_lock(&g_mu);
	if (g_apm != NULL) {
		float block[kBlock];
		float *channels[1] = { block };
		for (; done + kBlock <= samples; done += kBlock) {
			size_t i;
			for (i = 0; i < kBlock; i++)
				block[i] = read_sample(&buf[(done + i) * 2]) / 32768.0f;
			if (g_apm->ProcessStream(channels, config, config, channels) != webrtc::AudioProcessing::kNoError)
				continue;   /* the block stays as it came in */
			for (i = 0; i < kBlock; i++)
				write_sample(&buf[(done + i) * 2], (int)(block[i] * 32768.0f));
		}
	}
	pthread_mutex_unlock(&g_mu);
	env->SetByteArrayRegion(dst, 0, n, &buf[0]);
}

JNIEXPORT void JNICALL Java_com_prirabex_voicegames_voip_NS_Free(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_mu);
	delete g_apm;
	g_apm = NULL;
	pthread_mutex_unlock(&g_mu);
}

/* gain: each sample of org times the factor, saturated, into dst */
JNIEXPORT void JNICALL Java_com_prirabex_voicegames_voip_NS_Enlarge(JNIEnv *env, jobject thiz,
		jbyteArray org, jbyteArray dst, jint factor)
{
	jsize slen = env->GetArrayLength(org);
	jsize dlen = env->GetArrayLength(dst);
	jsize n = (slen < dlen ? slen : dlen) & ~1;
	std::vector<jbyte> buf(n > 0 ? n : 1);

	env->GetByteArrayRegion(org, 0, n, &buf[0]);
	for (jsize i = 0; i < n; i += 2)
		write_sample(&buf[i], read_sample(&buf[i]) * factor);
	env->SetByteArrayRegion(dst, 0, n, &buf[0]);
}

}  // extern "C"
