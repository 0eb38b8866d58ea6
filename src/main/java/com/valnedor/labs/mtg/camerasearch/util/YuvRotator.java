package com.valnedor.labs.mtg.camerasearch.util;

// This class rotates the luminance plane of yuv images.
public class YuvRotator {
	/**
	 * Rotates image by 90 degrees, copies into a buffer if it is large enough,
	 * or pass null to create a new buffer to stream into.
	 */
	public static byte[] rotate90(byte [] yuv, int width, int height, byte[] buffer) {
		return rotate(yuv, width, height, buffer, 90);
	}
	
	/**
	 * Rotates image by 180 degrees, copies into a buffer if it is large enough,
	 * or pass null to create a new buffer to stream into.
	 */
	public static byte[] rotate180(byte [] yuv, int width, int height, byte[] buffer) {
		return rotate(yuv, width, height, buffer, 180);
	}
	
	/**
	 * Rotates image by 270 degrees, copies into a buffer if it is large enough,
	 * or pass null to create a new buffer to stream into.
	 */
	public static byte[] rotate270(byte [] yuv, int width, int height, byte[] buffer) {
		return rotate(yuv, width, height, buffer, 270);
	}
	
	/**
	 * Rotates the luminance (Y) plane, width * height bytes, by 90, 180 or 270 degrees.
	 * Any other rotation leaves the returned buffer unfilled.
	 */
	public static byte[] rotate(byte[] yuv, int width, int height, byte[] buffer, int rotation) {
		int size;
		int nWidth;
		int nHeight;
		if (rotation == 180) {
			size = width * height;
			nWidth = width;
			nHeight = height;
		} else {
			size = width * height;
			nWidth = height;
			nHeight = width;
		}
		byte[] outYuv = buffer;
		// The buffer is reused when it holds at least width * height bytes; otherwise a new one is
		// allocated.
		if (outYuv == null || outYuv.length < size) {
			outYuv = new byte[size];
		}
		switch (rotation) {		
		case 90:
			rotate90Into(yuv, width, height, nWidth, nHeight, outYuv);
			break;
		case 180:
			rotate180Into(yuv, width, height, nWidth, nHeight, outYuv);
			break;
		case 270:
			rotate270Into(yuv, width, height, nWidth, nHeight, outYuv);
			break;
		}
		return outYuv;
	}
	
	private static void rotate90Into(byte[] src, int width, int height,
			int nWidth, int nHeight, byte[] destination) {
		int destIndex = 0;
		int row;
		int col;
		for (row = 0; row < nHeight; row++) {
			for (col = 0; col < nWidth; col++) {	
				destination[destIndex++] = sourcePixel90(src, width, height, row, col);		
			}
		}
	}
	
	private static void rotate180Into(byte[] src, int width, int height,
			int nWidth, int nHeight, byte[] destination) {
		int destIndex = 0;
		int row;
		int col;
		for (row = 0; row < nHeight; row++) {
			for (col = 0; col < nWidth; col++) {
				destination[destIndex++] = sourcePixel180(src, width, height, row, col);		
			}
		}
	}
	
	private static void rotate270Into(byte[] src, int width, int height,
			int nWidth, int nHeight, byte[] destination) {
		int destIndex = 0;
		int row;
		int col;
		for (row = 0; row < nHeight; row++) {
			for (col = 0; col < nWidth; col++) {
				destination[destIndex++] = sourcePixel270(src, width, height, row, col);		
			}
		}
	}
	
	private static byte sourcePixel90(byte[] src, int width, int height,
			int row, int col) {
		int x = width;
		int y = height;
		// Example: width 4, height 3 gives output 3 wide and 4 high. Row 0, col 0 reads (3 - 0 -
		// 1) * 4 + 0 = 8, the bottom-left source pixel, so each output row is a source column read
		// bottom to top.
		int sIndex = (y - col - 1)*x + row;			
		return src[sIndex];
	}
	
	private static byte sourcePixel180(byte[] src, int width, int height,
			int row, int col) {
		int x = width;
		int y = height;
		// Mirrors both axes: row 0, col 0 reads the last source pixel, width * height - 1.
		int sIndex = x - col - 1 + (y - row - 1)*x;			
		return src[sIndex];
	}
	
	private static byte sourcePixel270(byte[] src, int width, int height,
			int row, int col) {
		int x = width;
		int y = height;
		// Row 0, col 0 reads index width - 1, the top-right pixel, so each output row is a source
		// column, from the rightmost leftward, read top to bottom.
		int sIndex = x - row - 1 + col*x;			
		return src[sIndex];
	}
}
