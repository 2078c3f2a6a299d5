package com.weltarix.pafcoapp;

/**
 * Declares a class with no fields or methods.
 */
public class Log_out  {
}
