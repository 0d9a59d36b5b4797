package com.mirero.ecloud.utils;

/**
 * Downloader of topic data; the service only keeps a reference to it (CommunicationService.td)
 * and starts no download through it.
 */
public class TopicDownloader {
}
