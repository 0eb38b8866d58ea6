#!/bin/sh
# Builds libmtgocr.so into $1 and links OpenCV's Java binding and Tesseract there under the names
# MTGSearchAPIImpl loads (opencv_java3, tess), from Debian's libopencv406-jni and libtesseract5.
# $2 is the JDK's home (for jni.h).
set -e
out=$1; jdk=$2
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk")
mkdir -p "$out"
g++ -shared -fPIC -O2 -o "$out/libmtgocr.so" "$(dirname "$0")/mtgocr.cpp" -I"$jdk/include" -I"$jdk/include/linux" \
    -I/usr/include/opencv4 -lopencv_imgproc -lopencv_core -ltesseract
ln -sf "$(ls /usr/lib/jni/libopencv_java4*.so | head -n 1)" "$out/libopencv_java3.so"
ln -sf "/usr/lib/$(g++ -print-multiarch)/libtesseract.so.5" "$out/libtess.so"
