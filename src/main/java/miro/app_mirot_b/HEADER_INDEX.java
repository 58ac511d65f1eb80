/*
 * Gives the position of the command type among a frame's split tokens.
 */
package miro.app_mirot_b;

interface HEADER_INDEX
{
	int findCmdTypeIndex();
}
