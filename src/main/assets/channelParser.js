// Reads a channel's videos or playlists tab (first page, or the unescaped content_html +
// load_more_widget_html of a next page): channel_video_pars, channel_playlists_pars. Each takes
// {html} and returns the JSON text {"results":[...],"nextPageUrl":...}; nextPageUrl is left out on
// the last page. Plain ES5 string/regex code.
function cp_un(s) {
    return s.replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&quot;/g, '"').replace(/&#39;/g, "'").replace(/&amp;/g, '&');
}
function cp_get(s, re) { var m = re.exec(s); return m ? cp_un(m[1]) : ''; }
function cp_num(s) { return parseInt(s.replace(/[^0-9]/g, ''), 10) || 0; }
function cp_time(s) {
    var p = s.split(':'), t = 0;
    for (var i = 0; i < p.length; i++) { t = t * 60 + (parseInt(p[i], 10) || 0); }
    return t;
}
function cp_list(html, kind, read) {
    var parts = html.split('<li class="yt-lockup yt-lockup-' + kind + '"'), out = {results: []};
    for (var i = 1; i < parts.length; i++) { out.results.push(read(parts[i])); }
    var next = cp_get(html, /data-uix-load-more-href="([^"]*)"/);
    if (next) { out.nextPageUrl = next; }
    return JSON.stringify(out);
}
function channel_video_pars(o) {
    return cp_list(o.html, 'video', function (s) {
        return {id: cp_get(s, /data-context-item-id="([^"]*)"/), title: cp_get(s, / title="([^"]*)"/),
            image: cp_get(s, /<img src="([^"]*)"/), duration: cp_time(cp_get(s, /class="video-time">([^<]*)</)),
            date: cp_get(s, /yt-lockup-meta-info"><li>([^<]*)</), view: cp_num(cp_get(s, /<li>([^<]*) views</))};
    });
}
function channel_playlists_pars(o) {
    return cp_list(o.html, 'playlist', function (s) {
        return {id: cp_get(s, /data-list-id="([^"]*)"/), title: cp_get(s, / title="([^"]*)"/),
            image: cp_get(s, /<img src="([^"]*)"/), videoCount: cp_num(cp_get(s, /video-count-label"><b>([^<]*)</))};
    });
}
