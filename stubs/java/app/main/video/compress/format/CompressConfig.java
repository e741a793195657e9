package app.main.video.compress.format;

/**
 * Stand-in for the video compressor's settings (see VideoCompressor): the copy has none.
 */
public class CompressConfig {
}
