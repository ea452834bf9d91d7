package com.microchip.packslib.packelements;

/*
 * PackslibException 
 * Unchecked PackslibException thrown from the various methods
 */
public class PackslibException extends RuntimeException
{
	/**
	 * Extends RuntimeException, so methods can throw it without declaring it.
	 */
	public PackslibException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PackslibException(String message)
	{
		super(message);
	}

	public PackslibException()
	{
		super();
	}

}
