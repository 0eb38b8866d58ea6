// mtgocr: the scanner's native side for MTGSearchAPIImpl. Finds the card name in the scan window,
// binarises it and reads it with Tesseract. Mats come from Java as Mat.getNativeObjAddr().
#include <jni.h>
#include <cstdlib>
#include <memory>
#include <string>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <tesseract/baseapi.h>

static std::unique_ptr<tesseract::TessBaseAPI> api;

extern "C" JNIEXPORT jboolean JNICALL
Java_com_valnedor_labs_mtg_search_lib_MTGSearchAPIImpl_LoadTesseract(JNIEnv *env, jobject, jstring tessPath,
                                                                    jstring language, jint) {
    // Tesseract 3's engine modes (0 classic, 1 cube) both become the LSTM engine, the only one
    // Debian's traineddata holds. Tesseract 5 wants the tessdata folder itself, the app passes its parent.
    const char *path = env->GetStringUTFChars(tessPath, nullptr);
    const char *lang = env->GetStringUTFChars(language, nullptr);
    std::string dataPath = std::string(path) + "tessdata/";
    std::unique_ptr<tesseract::TessBaseAPI> next(new tesseract::TessBaseAPI());
    bool ok = next->Init(dataPath.c_str(), lang, tesseract::OEM_LSTM_ONLY) == 0;
    env->ReleaseStringUTFChars(tessPath, path);
    env->ReleaseStringUTFChars(language, lang);
    if (ok) api = std::move(next);
    [[maybe_unused]] static int atExit = std::atexit([] { api.reset(); }); // ends it before Tesseract's own caches go
    return ok;
}

// The window ROI is a column strip of the camera frame; turned 90 degrees it reads as on screen.
// Returns {x, y, w, h, pageSegMode} of the widest line of text in the turned window (w = h = 0 if none).
extern "C" JNIEXPORT jintArray JNICALL
Java_com_valnedor_labs_mtg_search_lib_MTGSearchAPIImpl_GetMask(JNIEnv *env, jobject, jlong colorIn, jlong colorOut,
                                                              jlong binaryOut, jlong thresholdMode) {
    cv::Mat &roi = *(cv::Mat *) colorIn, &display = *(cv::Mat *) colorOut, &binary = *(cv::Mat *) binaryOut;
    cv::Mat grey;
    cv::rotate(roi, grey, cv::ROTATE_90_CLOCKWISE);
    if (thresholdMode == 1) cv::bitwise_not(grey, grey); // light text on a dark background
    cv::GaussianBlur(grey, grey, cv::Size(3, 3), 0);
    int block = std::max(3, grey.rows / 2 | 1);
    cv::adaptiveThreshold(grey, binary, 255, cv::ADAPTIVE_THRESH_MEAN_C, cv::THRESH_BINARY, block, 15);

    // Ink is black in the binary image; letters smeared sideways join into words and lines.
    cv::Mat ink;
    cv::bitwise_not(binary, ink);
    int gap = std::max(3, grey.rows / 8);
    cv::dilate(ink, ink, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(gap, 3)));
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(ink, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    std::vector<cv::Rect> words;
    cv::Rect best;
    for (const auto &c : contours) {
        cv::Rect r = cv::boundingRect(c);
        if (r.height < grey.rows / 8 || r.height >= grey.rows * 9 / 10) continue;
        words.push_back(r);
        if (r.width > r.height && r.width > best.width) best = r;
    }
    if (best.width > 0) { // the other words of that line join it; a margin round the letters helps Tesseract
        cv::Rect line = best;
        for (const cv::Rect &r : words)
            if (std::abs((r.y + r.height / 2) - (line.y + line.height / 2)) < line.height / 2) best |= r;
        int m = std::max(2, best.height / 4);
        best = cv::Rect(best.x - m, best.y - m, best.width + 2 * m, best.height + 2 * m) & cv::Rect(0, 0, grey.cols, grey.rows);
    }

    cv::cvtColor(binary, display, cv::COLOR_GRAY2RGBA);
    if (best.width > 0) cv::rectangle(display, best, cv::Scalar(0, 200, 0, 255), 2);
    jint out[5] = {best.x, best.y, best.width, best.height, tesseract::PSM_SINGLE_LINE};
    jintArray result = env->NewIntArray(5);
    env->SetIntArrayRegion(result, 0, 5, out);
    return result;
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_valnedor_labs_mtg_search_lib_MTGSearchAPIImpl_getOCRText(JNIEnv *env, jobject, jlong input, jint x, jint y,
                                                                 jint w, jint h, jint pageSegMode) {
    cv::Mat &image = *(cv::Mat *) input;
    if (!api) return nullptr;
    if (w <= 0 || h <= 0 || image.empty()) return env->NewStringUTF(""); // no text region: nothing read
    api->SetPageSegMode((tesseract::PageSegMode) pageSegMode);
    api->SetImage(image.data, image.cols, image.rows, 1, (int) image.step);
    api->SetRectangle(x, y, w, h);
    std::unique_ptr<char[]> text(api->GetUTF8Text());
    return text ? env->NewStringUTF(text.get()) : nullptr;
}
