#!/bin/sh
# STAND-IN for Tutorial\run.bat, the tutorial program: records that it was shown in
# $EON_LOG_DIR/tutorial.log.
mkdir -p "${EON_LOG_DIR:-.}"
echo "$(date "+%Y-%m-%d %H:%M:%S") tutorial shown" >> "${EON_LOG_DIR:-.}/tutorial.log"
