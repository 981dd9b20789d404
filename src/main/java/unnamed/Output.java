package unnamed;

/**
 * Marker type: adds no members beyond those it inherits from TextSink.
 */
public interface Output extends TextSink
{
}
